/*
 * Builds the byte frames this app sends to a card-reading device over Bluetooth, one builder per
 * frame kind. Every frame starts with a six-byte header: two type bytes such as 00 02 or 00 09, a
 * tag byte, a sequence byte (often sn), and a big-endian two-byte payload length. Array builders
 * allocate the exact size first, fill it at fixed offsets with a running index, and set the length
 * to total size minus six. The card-request builders instead append hex text to a StringBuffer and
 * convert it once with ByteUtils2.hexToBytes, so each appended piece must have an even number of
 * hex digits. The static helpers lengthToHex, toHexByte and byteToHex supply those hex fields.
 */
package com.elvotro.bluetooth2;

import android.text.TextUtils;

import com.elvotro.fsk.decode.HexUtil;
import com.elvotro.prefs.ByteUtils2;
import com.elvotro.prefs.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FrameBuilder
{
	/**
	 * Ready-made frames parsed from hex once, when the class loads. Their leading bytes use the
	 * same type prefixes as the builders below (00 02, 00 09, 00 0B, 00 0D). cmdWrapM and cmdWrapO
	 * parse to identical bytes. The arrays are shared, so a caller that writes into one changes it
	 * for every later user.
	 */
	public static byte[] cmdWrapA = ByteUtils2.hexToBytes("00022004".toUpperCase());
	public static byte[] cmdWrapB = ByteUtils2.hexToBytes("000401".toUpperCase());
	public static byte[] cmdWrapC = ByteUtils2.hexToBytes("000941040001".toUpperCase());
	public static byte[] cmdWrapD = ByteUtils2.hexToBytes("00093604".toUpperCase());
	public static byte[] cmdWrapE = ByteUtils2.hexToBytes("000D0004".toUpperCase());
	public static byte[] cmdWrapF = ByteUtils2.hexToBytes("00093404".toUpperCase());
	public static byte[] cmdWrapG = ByteUtils2.hexToBytes("00093304".toUpperCase());
	public static byte[] cmdWrapH = ByteUtils2.hexToBytes("000932040000".toUpperCase());
	public static byte[] cmdWrapI = ByteUtils2.hexToBytes("000931040007".toUpperCase());
	public static byte[] cmdWrapJ = ByteUtils2.hexToBytes("00091b040000".toUpperCase());
	public static byte[] cmdWrapK = ByteUtils2.hexToBytes("0002b0100000".toUpperCase());
	public static byte[] cmdWrapL = ByteUtils2.hexToBytes("000939100000".toUpperCase());
	public static byte[] cmdWrapM = ByteUtils2.hexToBytes("000200040000".toUpperCase());
	public static byte[] cmdWrapN = ByteUtils2.hexToBytes("000280040000".toUpperCase());
	public static byte[] cmdWrapO = ByteUtils2.hexToBytes("000200040000".toUpperCase());
	public static byte[] cmdWrapP = ByteUtils2.hexToBytes("000212040000".toUpperCase());
	public static byte[] cmdWrapQ = ByteUtils2.hexToBytes("000907040000".toUpperCase());
	public static byte[] cmdWrapR = ByteUtils2.hexToBytes("00090704000000102030405060708090A0B0C0D0E0F101112131415161718191A1B1C1D1E1F202122232425262728292A2B2C2D2E2F303132333435363738393A3B3C3D3E3F404142434445464748494A4B4C4D4E4F505152535455565758595A5B5C5D5E5F606162636465666768696A6B6C6D6E6F707172737475767778797A7B7C7D7E7F808182838485868788898A8B8C8D8E8F909192939495969798999A9B9C9D9E9FA0A1A2A3A4A5A6A7A8A9AAABACADAEAFB0B1B2B3B4B5B6B7B8B9BABBBCBDBEBFC0C1C2C3C4C5C6C7C8C9CACBCCCDCECFD0D1D2D3D4D5D6D7D8D9DADBDCDDDEDFE0E1E2E3E4E5E6E7E8E9EAEBECEDEEEFF0F1F2F3F4F5F6F7F8F9FAFBFCFDFEFF000102030405060708090A0B0C0D0E0F101112131415161718191A1B1C1D1E1F202122232425262728292A2B2C2D2E2F303132333435363738393A3B3C3D3E3F404142434445464748494A4B4C4D4E4F505152535455565758595A5B5C5D5E5F606162636465666768696A6B6C6D6E6F707172737475767778797A7B7C7D7E7F808182838485868788898A8B8C8D8E8F909192939495969798999A9B9C9D9E9FA0A1A2A3A4A5A6A7A8A9AAABACADAEAFB0B1B2B3B4B5B6B7B8B9BABBBCBDBEBFC0C1C2C3C4C5C6C7C8C9CACBCCCDCECFD0D1D2D3D4D5D6D7D8D9DADBDCDDDEDFE0E1E2E3E4E5E6E7E8E9EAEBECEDEEEFF0F1F2F3F4F5F6F7F8F9FAFBFCFDFEFF000102030405060708090A0B0C0D0E0F101112131415161718191A1B1C1D1E1F202122232425262728292A2B2C2D2E2F303132333435363738393A3B3C3D3E3F404142434445464748494A4B4C4D4E4F505152535455565758595A5B5C5D5E5F606162636465666768696A6B6C6D6E6F707172737475767778797A7B7C7D7E7F808182838485868788898A8B8C8D8E8F909192939495969798999A9B9C9D9E9FA0A1A2A3A4A5A6A7A8A9AAABACADAEAFB0B1B2B3B4B5B6B7B8B9BABBBCBDBEBFC0C1C2C3C4C5C6C7C8C9CACBCCCDCECFD0D1D2D3D4D5D6D7D8D9DADBDCDDDEDFE0E1E2E3E4E5E6E7E8E9EAEBECEDEEEFF0F1F2F3F4F5F6F7F8F9FAFBFCFDFEFF21".toUpperCase());
	public static byte[] cmdWrapS = ByteUtils2.hexToBytes("000908040000".toUpperCase());
	public static byte[] cmdWrapT = ByteUtils2.hexToBytes("000b00040000".toUpperCase());
	public static byte[] cmdWrapU = ByteUtils2.hexToBytes("000909040000".toUpperCase());
	
	/**
	 * Two-byte tag constants grouped by their first byte, 0x02 or 0x03. Each field name spells its
	 * two bytes in hex, so tag0293 holds 0x02, 0x93. The casts are needed because 0x80 and above
	 * do not fit a signed byte literal.
	 */
	public static class Tags
	{
		public static byte[] tag0200 = new byte[] { 0x02, 0x00 };
		public static byte[] tag0201 = new byte[] { 0x02, 0x01 };
		public static byte[] tag0205 = new byte[] { 0x02, 0x05 };
		public static byte[] tag0206 = new byte[] { 0x02, 0x06 };
		public static byte[] tag0207 = new byte[] { 0x02, 0x07 };
		public static byte[] tag0208 = new byte[] { 0x02, 0x08 };
		public static byte[] tag0280 = new byte[] { 0x02, (byte) 0x80 };
		public static byte[] tag0288 = new byte[] { 0x02, (byte) 0x88 };
		public static byte[] tag0293 = new byte[] { 0x02, (byte) 0x93 };
		public static byte[] tag0212 = new byte[] { 0x02, (byte) 0x12 };
		
		public static byte[] tag0300 = new byte[] { 0x03, 0x00 };
		public static byte[] tag0301 = new byte[] { 0x03, 0x01 };
	}

	/**
	 * Only the debug lines in buildCardMessageFrame write to this logger.
	 */
	private Logger log = Logger.getInstance(FrameBuilder.class);

	/**
	 * 构建数据发送帧
	 * 
	 * @param bytes
	 * @return
	 */
	public byte[] buildPayloadFrame(byte[] bytes)
	{
		// ---------------------------定长帧---------------------------//
		int length = 2 + 2 + 2;

		// ---------------------------数据长度---------------------------//
		length += bytes.length;

		// The layout is header 00 09 37 04 followed by the raw payload. Unlike most builders, the
		// sequence byte is fixed at 04 rather than taken from an sn argument.
		byte[] result = new byte[length];
		result[0] = (byte) 0x00;
		result[1] = (byte) 0x09;
		result[2] = (byte) 0x37;
		// 序列号
		result[3] = (byte) 0x04;

		// payload的长度
		result[4] = (byte) (bytes.length / 256);
		// Big-endian length split. For a 300-byte payload: 300 / 256 = 1 and 300 % 256 = 44,
		// giving bytes 0x01 0x2C. Payloads of 65536 bytes or more lose their high part when cast
		// to byte.
		result[5] = (byte) (bytes.length % 256);

		if (bytes != null)
		{
			// The payload starts at offset 6, directly after the header, with no length prefix of
			// its own.
			System.arraycopy(bytes, 0, result, 6, bytes.length);
		}

		return result;
	}

	public byte[] buildDataFrame(int tagType, int lengthTag, byte[] bytes)
	{
		// The frame is built as hex text: "0009" + "2210" is header bytes 00 09 22 10. The
		// four-digit length comes next, then the tagType byte, the lengthTag byte and the data.
		StringBuffer szBuf = new StringBuffer("0009");
		szBuf.append("2210");

		String szLength = "";
		
		//---------------------------tag type的长度---------------------------//
		szLength = lengthToHex(bytes.length + 2);

		// The length covers the data plus the two tag bytes. Example: 3 data bytes with tagType 1
		// and lengthTag 3 gives "0005", then "01" and "03", then six data hex digits, so the frame
		// is 00 09 22 10 00 05 01 03 followed by the 3 data bytes.
		szBuf.append(szLength);

		// toHexByte returns two digits only for values below 256; from 256 it returns four. So
		// tagType and lengthTag must stay in 0..255, or every later field shifts by a byte.
		String szTagType = toHexByte(tagType);

		szBuf.append(szTagType);

		String szLengthTag = toHexByte(lengthTag);

		szBuf.append(szLengthTag);

		String s_bytes = HexUtil.bytesToHex(bytes, 0, bytes.length);

		szBuf.append(s_bytes);

		String K = szBuf.toString();

		// hexToBytes reads the whole string as pairs of digits. It is upper-cased first because
		// Integer.toHexString and the literals here produce lower-case letters.
		byte[] send_bytes = ByteUtils2.hexToBytes(K.toUpperCase());

		return send_bytes;
	}

	/**
	 * 发送数据帧：字符串在前，数据在后
	 * 
	 * @param jsonData
	 * @param applyData
	 * @return
	 */
	public byte[] buildStringFrame(String jsonData, byte[] applyData)
	{

		// The header is 00 09 23 14, then a four-digit length, then the string bytes and then
		// applyData. Either part may be null; with both null the frame is just the header with
		// length 0000.
		StringBuffer szBuf = new StringBuffer("0009");
		szBuf.append("2314");

		int dataLen = 0;
		String applyDataStr = "";
		if (null != applyData)
		{
			dataLen = applyData.length;
			applyDataStr = HexUtil.bytesToHex(applyData, 0, applyData.length);
		}
		String s_bytes;
		if (jsonData != null)
		{
			// getBytes() uses the platform default charset, so the declared length and the encoded
			// text follow whatever that charset produces for non-ASCII characters.
			dataLen += jsonData.getBytes().length;
			s_bytes = HexUtil.bytesToHex(jsonData.getBytes(), 0, jsonData.getBytes().length);
			// The string hex is put in front of the applyData hex, so the string bytes come first
			// in the frame even though applyData was converted first.
			applyDataStr = s_bytes + applyDataStr;
		}

		// The length counts raw bytes: a 10-byte string plus 6 applyData bytes gives 16, written
		// as "0010".
		String length = lengthToHex(dataLen);
		szBuf.append(length);

		szBuf.append(applyDataStr);
		String K = szBuf.toString();

		byte[] send_bytes = ByteUtils2.hexToBytes(K.toUpperCase());

		return send_bytes;
	}

	/**
	 * Formats a length as exactly four lower-case hex digits by padding Integer.toHexString on the
	 * left. For example, 5 gives "0005", 200 gives "00c8", 300 gives "012c" and 4660 gives "1234".
	 * Only 0..65535 yields a valid four-digit field; for larger values the branch below returns a
	 * fixed text message instead of hex digits.
	 */
	public static String lengthToHex(int length)
	{
		String szLength = "";
		if (length < 16)
		{
			szLength += "000" + Integer.toHexString(length);
		}
		else if (length >= 16 && length < 256)
		{
			szLength += "00" + Integer.toHexString(length);
		}
		else if (length >= 256 && length < 4096)
		{
			szLength += "0" + Integer.toHexString(length);
		}
		else if (length >= 4096 && length < 65536)
		{
			szLength += Integer.toHexString(length);
		}
		else
		{
			szLength += "数据表示超过2字节范围";
		}

		return szLength;
	}

	/**
	 * Array layout: header 00 02 03 sn, then tagNo, then a one-byte length and the content of
	 * bytes1, then the same for bytes2. The base of 9 is the 6 header bytes, the tag and the two
	 * length bytes, which are always written and hold 0 for a null argument.
	 */
	public byte[] buildCommandFrame(int tagNo, byte[] bytes1, byte[] bytes2, int sn)
	{

		// -------------数据帧长度-------------//
		int length = 5 + 1 + 1 + 2;
		if (bytes1 != null)
		{
			length += bytes1.length;
		}
		if (bytes2 != null)
		{
			length += bytes2.length;
		}
		// Worked size: bytes1 of 2 bytes and bytes2 null gives length 11. The payload length is 11
		// - 6 = 5 (tag, L1 = 2, two data bytes, L2 = 0).
		byte[] result = new byte[length];
		result[0] = (byte) 0x00;
		result[1] = (byte) 0x02;
		// 03
		result[2] = (byte) 0x03;
		// 序列号
		result[3] = (byte) sn;

		// -------------数据帧payload的长度-------------//
		int payloadLength = length - 6;
		result[4] = (byte) (payloadLength / 256);
		result[5] = (byte) (payloadLength % 256);

		// -------------数据帧tag-------------//

		result[6] = (byte) tagNo;

		int index = 7;
		if (bytes1 != null)
		{
			// Each length is a single byte, so bytes1 and bytes2 must be at most 255 bytes long
			// for the declared length to match the copied data.
			result[7] = (byte) bytes1.length;
			System.arraycopy(bytes1, 0, result, 8, bytes1.length);
			// index skips the length byte and the data, so bytes2's length byte lands directly
			// after bytes1. For a null bytes1 it moves only past the 00 length byte.
			index += bytes1.length + 1;
		}
		else
		{
			result[7] = (byte) 0x00;
			index += 1;
		}
		if (bytes2 != null)
		{
			result[index] = (byte) bytes2.length;
			System.arraycopy(bytes2, 0, result, index + 1, bytes2.length);
		}
		else
		{
			result[index] = (byte) 0x00;
		}

		return result;
	}

	/**
	 * 刷卡请求帧，带读卡提示和输入提示
	 */
	public byte[] buildCardMessageFrame(byte FlagTag, int transactionTime4Year, int transactionTime4Month, int transactionTime4Day, byte[] currency2byte, byte[] cenamount4byte, String track_number_of_merchant, byte[] transactionHeaderAll_27Bytes, TransactionHeader header, int sn, String customerReminder, String input)
	{
		// Hex-text layout: "0002" + "a0" + sn gives header bytes 00 02 A0 sn, with the four-digit
		// data length next. After the flag, currency, timestamp and date bytes come these fields,
		// each as length then data: the reminder, the input prompt, cenamount, the merchant
		// string, the encoded header and transactionHeaderAll_27Bytes.
		StringBuffer szBuf = new StringBuffer("0002");
		String frameTag = "a0";
		szBuf.append(frameTag);
		// Casting sn to a byte keeps only its low 8 bits, so sn 260 is sent as 04.
		szBuf.append(HexUtil.bytesToHex(new byte[] { (byte) sn }, 0, 1));

		int cenamount_length = 0;
		if (null != cenamount4byte)
		{
			cenamount_length = cenamount4byte.length;
		}

		// track_number_of_merchant and header must not be null: both are read here without a
		// check, while currency2byte is read later the same way.
		int track_number_of_merchant_length = track_number_of_merchant.getBytes().length;
		int header_length = header.getLength();
		int cardMsgInputCodeLength = 0;
		if (null != transactionHeaderAll_27Bytes)
		{
			cardMsgInputCodeLength = transactionHeaderAll_27Bytes.length;
		}

		byte[] readCardStrBy = null;
		String readCardMsgStr = "";
		String readCardMsgLenStr = "";

		// The reminder is encoded character by character: ASCII characters in the default charset
		// and all others in GB2312. Both checks run before a character is added, so the result
		// holds at most 17 bytes when ASCII takes one byte and other characters two. For example,
		// 20 ASCII letters keep 17. Fifteen ASCII letters followed by two Chinese characters keep
		// 15 + 2 = 17, because the second Chinese character meets len 17 > 15.
		if (null != customerReminder && !TextUtils.isEmpty(customerReminder))
		{
			char[] chars = customerReminder.toCharArray();

			int len = 0;
			List<byte[]> bytelist = new ArrayList();
			try
			{
				for (int s = 0; s < chars.length; ++s)
				{
					// 单字节字符用默认编码，其余用 gb2312
					if (HexUtil.isAscii(chars[s]))
					{
						if (len > 16)
							break;

						// A String is built from the character so it can be encoded on its own.
						// The byte count is added to len separately, from a second encoding of the
						// same character.
						bytelist.add(new StringBuilder(String.valueOf(chars[s])).toString().getBytes());
						len += new StringBuilder(String.valueOf(chars[s])).toString().getBytes().length;
					}
					else
					{
						if (len > 15)
							break;

						bytelist.add(new StringBuilder(String.valueOf(chars[s])).toString().getBytes("gb2312"));
						len += new StringBuilder(String.valueOf(chars[s])).toString().getBytes("gb2312").length;
					}
				}

				// The pieces are joined into one array sized from the running total, so
				// readCardStrBy holds exactly the kept bytes in their original order.
				readCardStrBy = new byte[len];

				int n = 0;
				for (int s = 0; s < bytelist.size(); ++s)
				{
					System.arraycopy(bytelist.get(s), 0,
							readCardStrBy, n, bytelist.get(s).length);
					n += bytelist.get(s).length;
				}
			}
			catch (UnsupportedEncodingException localUnsupportedEncodingException)
			{
				// If GB2312 is unavailable, the whole reminder is dropped and its field becomes a
				// 00 length with no data.
				readCardStrBy = null;
			}
		}

		byte[] inputCardStrBy = null;
		String inputCardMsgStr = "";
		String inputCardMsgLenStr = "";

		// The input prompt is truncated and encoded by exactly the same rules as the reminder
		// above, with the same 17-byte bound.
		if (null != input && !TextUtils.isEmpty(input))
		{
			char[] chars = input.toCharArray();

			int len = 0;
			List<byte[]> bytelist = new ArrayList();
			try
			{
				for (int s = 0; s < chars.length; ++s)
				{
					if (HexUtil.isAscii(chars[s]))
					{
						if (len > 16)
							break;

						bytelist.add(new StringBuilder(String.valueOf(chars[s])).toString().getBytes());
						len += new StringBuilder(String.valueOf(chars[s])).toString().getBytes().length;
					}
					else
					{
						if (len > 15)
							break;

						bytelist.add(new StringBuilder(String.valueOf(chars[s])).toString().getBytes("gb2312"));
						len += new StringBuilder(String.valueOf(chars[s])).toString().getBytes("gb2312").length;
					}
				}

				inputCardStrBy = new byte[len];

				int n = 0;
				for (int s = 0; s < bytelist.size(); ++s)
				{
					System.arraycopy(bytelist.get(s), 0,
							inputCardStrBy, n, bytelist.get(s).length);
					n += bytelist.get(s).length;
				}

			}
			catch (UnsupportedEncodingException localUnsupportedEncodingException)
			{
				inputCardStrBy = null;
			}
		}

		int readCardMsgLength = 0;
		if (null != readCardStrBy)
		{
			readCardMsgLength = readCardStrBy.length;
		}
		int inputCardMsgLength = 0;
		if (null != inputCardStrBy)
		{
			inputCardMsgLength = inputCardStrBy.length;
		}

		// byteToHex writes each prompt length as one byte. The 17-byte truncation keeps it far
		// below 256.
		readCardMsgLenStr = byteToHex(readCardMsgLength);
		inputCardMsgLenStr = byteToHex(inputCardMsgLength);

		if (null != readCardStrBy)
		{
			readCardMsgStr = HexUtil.bytesToHex(readCardStrBy, 0, readCardStrBy.length);
		}

		if (null != inputCardStrBy)
		{
			inputCardMsgStr = HexUtil.bytesToHex(inputCardStrBy, 0, inputCardStrBy.length);
		}

		// The declared data length sums the variable parts (both prompts, cenamount, merchant
		// string, header, input code), a one-byte length for each, and the fixed-size fields. The
		// fixed-size fields do not read currency2byte.length; its size is folded into the
		// constants.
		int cardMsgLength = readCardMsgLength + 2 + inputCardMsgLength + 1 + 4 + 4 + 3 + 1 + 1 + 1 + 1 + cenamount_length + 1 + track_number_of_merchant_length + 1 + header_length + 1 + cardMsgInputCodeLength;

		// The % after each value marks where the logged text ends, so trailing spaces or an empty
		// value can be seen in the log.
		log.debug("readCardMsgLenStr:" + readCardMsgLenStr + "%");
		log.debug("readCardMsgStr:" + readCardMsgStr + "%");
		log.debug("inputCardMsgLenStr:" + inputCardMsgLenStr + "%");
		log.debug("inputCardMsgStr:" + inputCardMsgStr + "%");

		String headString = lengthToHex(cardMsgLength);

		szBuf.append(headString);

		// Masking with 0xFF turns a negative byte into 0..255 before formatting. For example,
		// FlagTag (byte) 0x9A becomes 154 and is written as "9a" rather than a negative hex
		// string.
		String FlagTag_s = toHexByte(FlagTag & 0xFF);
		szBuf.append(FlagTag_s);

		String s_flag = HexUtil.bytesToHex(currency2byte, 0, currency2byte.length);
		szBuf.append(s_flag);

		// The current time in yyyyMMddHHmmss form goes into the hex text as digits, so hexToBytes
		// packs it two decimal digits per byte. 14 digits become 7 bytes, assuming formatDate
		// returns only the pattern's digits.
		String date = HexUtil.formatDate(new Date(), "yyyyMMddHHmmss");

		szBuf.append(date);

		// Year, month and day are each written through toHexByte, so each must be below 256 to
		// take a single byte.
		String s_year = toHexByte(transactionTime4Year);
		szBuf.append(s_year);

		String s_month = toHexByte(transactionTime4Month);
		szBuf.append(s_month);

		String s_day = toHexByte(transactionTime4Day);
		szBuf.append(s_day);

		szBuf.append(readCardMsgLenStr);

		szBuf.append(readCardMsgStr);

		szBuf.append(inputCardMsgLenStr);

		szBuf.append(inputCardMsgStr);

		String s_length_cenamount = "00";
		String s_cenamount = "";
		// A null or empty cenamount4byte is written as a bare 00 length with no data.
		if (cenamount_length != 0)
		{
			s_length_cenamount = toHexByte(cenamount4byte.length);
			s_cenamount = HexUtil.bytesToHex(cenamount4byte, 0, cenamount_length);
		}
		szBuf.append(s_length_cenamount);
		szBuf.append(s_cenamount);

		String s_length_track_number_of_merchant = toHexByte(track_number_of_merchant_length);
		szBuf.append(s_length_track_number_of_merchant);

		String s_track_number_of_merchant = HexUtil.bytesToHex(track_number_of_merchant.getBytes(), 0, track_number_of_merchant.getBytes().length);
		szBuf.append(s_track_number_of_merchant);

		// The header's length byte comes from getLength() and its content from encode(), so the
		// two must agree. encode() must return hex text with exactly twice getLength() digits, or
		// every later field in the frame shifts.
		String s_length_transactionHeaderAll = toHexByte(header.getLength());
		szBuf.append(s_length_transactionHeaderAll);

		String s_transactionHeaderAll_27bytes = header.encode();
		szBuf.append(s_transactionHeaderAll_27bytes);

		String s_length_card_msg_input_code = toHexByte(cardMsgInputCodeLength);
		szBuf.append(s_length_card_msg_input_code);

		// The input-code length byte is always written; its data is added only when non-empty, so
		// a null array yields just 00.
		if (cardMsgInputCodeLength != 0)
		{
			String s_card_msg_input_code = HexUtil.bytesToHex(transactionHeaderAll_27Bytes, 0, cardMsgInputCodeLength);
			szBuf.append(s_card_msg_input_code);
		}

		String K = szBuf.toString();

		byte[] send_bytes = ByteUtils2.hexToBytes(K.toUpperCase());

		return send_bytes;
	}

	/**
	 * 刷卡请求帧
	 */
	public byte[] buildCardRequestFrame(byte FlagTag, int transactionTime4Year, int transactionTime4Month, int transactionTime4Day, byte[] currency2byte, byte[] cenamount4byte, String track_number_of_merchant, byte[] transactionHeaderAll_27Bytes, TransactionHeader header, int sn)
	{
		// Same frame as buildCardMessageFrame but without the reminder and input-prompt fields.
		// The header is 00 02 A0 sn, followed by the flag, currency, timestamp, date bytes and the
		// four length-prefixed fields.
		StringBuffer szBuf = new StringBuffer("0002");
		String frameTag = "a0";
		szBuf.append(frameTag);
		szBuf.append(HexUtil.bytesToHex(new byte[] { (byte) sn }, 0, 1));

		int cenamount_length = 0;
		if (null != cenamount4byte)
		{
			cenamount_length = cenamount4byte.length;
		}

		int track_number_of_merchant_length = track_number_of_merchant.getBytes().length;
		int header_length = header.getLength();
		int cardMsgInputCodeLength = 0;
		if (null != transactionHeaderAll_27Bytes)
		{
			cardMsgInputCodeLength = transactionHeaderAll_27Bytes.length;
		}
		// The 16 covers the fixed-size fields. The three added 1s are the length bytes of the
		// merchant string, header and input code, while cenamount's length byte is inside the 16.
		// Example: cenamount 4, merchant 8, header 27, no input code gives 4+16+1+8+1+27+1+0 = 58,
		// written as "003a".
		String headString = lengthToHex(cenamount_length + 16 + 1 + track_number_of_merchant_length + 1 + header_length + 1 + cardMsgInputCodeLength);

		szBuf.append(headString);

		String FlagTag_s = toHexByte(FlagTag & 0xFF);
		szBuf.append(FlagTag_s);

		String s_flag = HexUtil.bytesToHex(currency2byte, 0, currency2byte.length);
		szBuf.append(s_flag);

		String date = HexUtil.formatDate(new Date(), "yyyyMMddHHmmss");

		szBuf.append(date);

		String s_year = toHexByte(transactionTime4Year);
		szBuf.append(s_year);

		String s_month = toHexByte(transactionTime4Month);
		szBuf.append(s_month);

		String s_day = toHexByte(transactionTime4Day);
		szBuf.append(s_day);

		String s_length_cenamount = "00";
		String s_cenamount = "";
		if (cenamount_length != 0)
		{
			s_length_cenamount = toHexByte(cenamount4byte.length);
			s_cenamount = HexUtil.bytesToHex(cenamount4byte, 0, cenamount_length);
		}
		szBuf.append(s_length_cenamount);
		szBuf.append(s_cenamount);

		String s_length_track_number_of_merchant = toHexByte(track_number_of_merchant_length);
		szBuf.append(s_length_track_number_of_merchant);

		String s_track_number_of_merchant = HexUtil.bytesToHex(track_number_of_merchant.getBytes(), 0, track_number_of_merchant.getBytes().length);
		szBuf.append(s_track_number_of_merchant);

		String s_length_transactionHeaderAll = toHexByte(header.getLength());
		szBuf.append(s_length_transactionHeaderAll);

		String s_transactionHeaderAll_27bytes = header.encode();
		szBuf.append(s_transactionHeaderAll_27bytes);

		String s_length_card_msg_input_code = toHexByte(cardMsgInputCodeLength);
		szBuf.append(s_length_card_msg_input_code);

		// Appending an empty string when there is no input code leaves the text unchanged, so this
		// matches buildCardMessageFrame's conditional append.
		String s_card_msg_input_code = "";
		if (cardMsgInputCodeLength != 0)
		{
			s_card_msg_input_code = HexUtil.bytesToHex(transactionHeaderAll_27Bytes, 0, cardMsgInputCodeLength);
		}
		szBuf.append(s_card_msg_input_code);

		String K = szBuf.toString();

		byte[] send_bytes = ByteUtils2.hexToBytes(K.toUpperCase());

		return send_bytes;
	}

	/**
	 * Returns the GB2312 encoding of the text, or null (after printing the stack trace) when the
	 * charset is unavailable. The argument must not be null.
	 */
	public static byte[] encodeGb2312(String gbk)
	{
		try
		{
			return new String(gbk).getBytes("GB2312");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		return null;
	} 
	
	/**
	 * Returns prev followed by the GB2312 bytes of gbk. The text comes second in the result even
	 * though it is the first parameter. Neither input may be null, and encodeGb2312 must succeed,
	 * because both lengths are read directly.
	 */
	public static byte[] appendGb2312Bytes(String gbk, byte[] prev)
	{
		byte[] gb2312 = FrameBuilder.encodeGb2312(gbk);
		byte[] full = new byte[gb2312.length + prev.length];
		
		System.arraycopy(prev, 0,	full, 0, prev.length);
		System.arraycopy(gb2312, 0, full, prev.length, gb2312.length);
		
		return full;
	}

	/**
	 * Formats one field as hex text, two digits for 0..255 and four digits for 256..65535. For
	 * example, 5 gives "05", 26 gives "1a" and 300 gives "012c". Callers that splice it into a
	 * fixed one-byte slot must keep the value below 256, or the frame gains an extra byte. Values
	 * of 65536 and above produce a fixed text message instead of hex.
	 */
	public static String toHexByte(int value)
	{
		String re = "";
		if (value < 16)
		{
			re += "0" + Integer.toHexString(value);
		}
		else if (value >= 16 && value < 256)
		{
			re += "" + Integer.toHexString(value);
		}
		else if (value >= 256 && value < 4096)
		{
			re += "0" + Integer.toHexString(value);
		}
		else if (value >= 4096 && value < 65536)
		{
			re += Integer.toHexString(value);
		}
		else
		{
			re += "数据表示超过2字节范围";
		}

		return re;
	}

	/**
	 * Builds a frame holding a GB2312-encoded name. The header 00 09 0A 04 is followed by a
	 * payload length of 00 and the name length plus 2. The payload is the prefix hex, a one-byte
	 * name length and the name bytes. Example: a name of 2 GB2312 bytes gives "00090a040004" +
	 * prefix + "02" with the name appended. The prefix must be exactly two hex digits for the
	 * declared length to hold.
	 */
	public static byte[] buildNamedPrefixFrame(String name, String prefix)
	{
		try
		{
			int tagA = name.getBytes("GB2312").length;
			
			// The cap of 34 applies to the two length values written in the header text, and it
			// keeps tagA + 2 below 256 so toHexByte stays at two digits.
			if(tagA > 34)
				tagA = 34;

			String headerHex = "00090a0400" + toHexByte(tagA + 2) + prefix + toHexByte(tagA);
			byte[] header = ByteUtils2.hexToBytes(headerHex.toUpperCase());

			// The name's own bytes are appended after the parsed header through appendGb2312Bytes.
			// Any GB2312 failure there also surfaces as a null result from this method.
			return appendGb2312Bytes(name, header);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Card frame whose header is 00 02 A0, with cardMode in the sequence position. Next come the
	 * four-digit length, the transType byte, all of transState, the date and time text, three 01
	 * bytes, and four length-prefixed fields: depositEntry, eventString, the encoded header and
	 * canTransfer. The date and time come from HexUtil unless prodType is HAN_YIN.
	 */
	public byte[] buildCardFrameWithMode(int cardMode, byte transType, byte[] transState, byte[] depositEntry, String eventString, byte[] canTransfer, TransactionHeader header, ProductType prodType)
	{
		StringBuffer szBuf = new StringBuffer("0002a0");
		String s_tag = toHexByte(cardMode);
		szBuf.append(s_tag);
		
		// transState[0] is turned into a string of '0' and '1' characters. FLAG_STATE[k] is set
		// from the character at index 7 - k, so FLAG_STATE[0] reads the last of at least eight
		// characters.
		String FLAG_2 = HexUtil.toBinaryString(transState[0]);
		boolean FLAG_STATE[] = new boolean[8];
		char c[] = FLAG_2.toCharArray();
		for (int i = 7; i >= 0; i--)
		{
			if (c[i] == '1')
				FLAG_STATE[7 - i] = true;
			else
				FLAG_STATE[7 - i] = false;
		}
		
		byte[] track_number_of_merchant = null;

		// depositEntry is sent only when FLAG_STATE[0] is true; otherwise its field is a 00 length
		// even if depositEntry is non-null.
		if (FLAG_STATE[0])
			track_number_of_merchant = depositEntry;

		int track_number_of_merchant_length = 0;

		if (null != track_number_of_merchant)
			track_number_of_merchant_length = track_number_of_merchant.length;
		
		int cenamount = 0;
		// A null or whitespace-only eventString adds nothing to the data length; otherwise its
		// default-charset byte count is added.
		if (null != eventString && !TextUtils.isEmpty(eventString.trim()))
		{
			cenamount = eventString.getBytes().length;
		}

		String track_number_of_merchant_s = "";

		int header_length = header.getLength();
		int card_msg_input_code_length = 0;
		if (null != canTransfer)
		{
			card_msg_input_code_length = canTransfer.length;
		}

		// The sum is the merchant data, the fixed 16, the event length byte and data, the header
		// length byte and data, and the code length byte and data. The merchant's own length byte
		// is inside the 16. Example: merchant 6, event 4, header 27, code 0 gives 6+16+1+4+1+27+1
		// = 56, written as "0038".
		int Data_Length = track_number_of_merchant_length + 16 + 1 + cenamount + 1 + header_length + 1 + card_msg_input_code_length;

		String s_length = lengthToHex(Data_Length); 

		szBuf.append(s_length);

		// The 0xFF mask keeps a negative transType byte from expanding into a long negative hex
		// string; (byte) 0xA1 is written as "a1".
		String GFLAG = toHexByte(transType & 0xFF); 

		szBuf.append(GFLAG);

		// All of transState is sent, not only the byte whose bits chose the fields above.
		String s_bytes = HexUtil.bytesToHex(transState, 0, transState.length);
		szBuf.append(s_bytes);

		String date = HexUtil.currentDate();

		String time = HexUtil.currentTime();

		// 该产品类型使用交易头中的日期和时间
		if (prodType != null && prodType == ProductType.HAN_YIN)
		{
			date = header.getDate().getValue();
			time = header.getTime().getTime();
		}

		szBuf.append(date);

		szBuf.append(time);

		// The three bytes labelled day, month and year are always 01 01 01 here, whatever the
		// actual date is.
		String day = toHexByte(1);

		szBuf.append(day);

		String month = toHexByte(1);

		szBuf.append(month);

		String year = toHexByte(1);

		szBuf.append(year);

		String s_length_track_number_of_merchant = toHexByte(track_number_of_merchant_length);

		szBuf.append(s_length_track_number_of_merchant);

		if (track_number_of_merchant_length != 0)
		{
			track_number_of_merchant_s = HexUtil.bytesToHex(track_number_of_merchant, 0, track_number_of_merchant_length);
		}
		szBuf.append(track_number_of_merchant_s);

		String s_cenamount_bytes = "";
		String s_length_cenamount = "";
		// A null eventString is written as 00 with no data. For a non-null one, the length byte is
		// its full default-charset byte count.
		if (null != eventString)
		{
			s_length_cenamount = toHexByte(eventString.getBytes().length);

			if (!TextUtils.isEmpty(eventString.trim()))
			{
				s_cenamount_bytes = HexUtil.bytesToHex(eventString.getBytes(), 0, eventString.getBytes().length);
			}
		}
		else
		{
			s_length_cenamount = "00";
			s_cenamount_bytes = "";
		}
		szBuf.append(s_length_cenamount);
		szBuf.append(s_cenamount_bytes);

		String s_length_transactionHeaderAll = toHexByte(header.getLength());
		szBuf.append(s_length_transactionHeaderAll);

		String s_transactionHeaderAll_27bytes = header.encode();
		szBuf.append(s_transactionHeaderAll_27bytes);

		String s_length_card_msg_input_code = toHexByte(card_msg_input_code_length);
		szBuf.append(s_length_card_msg_input_code);

		String s_card_msg_input_code = "";

		// Both the length byte above and this data are left out of the frame when there is no
		// code, leaving just a 00 length.
		if (card_msg_input_code_length != 0)
		{
			s_card_msg_input_code = HexUtil.bytesToHex(canTransfer, 0, card_msg_input_code_length);
			szBuf.append(s_card_msg_input_code);
		}

		String K = szBuf.toString();

		byte[] send_bytes = ByteUtils2.hexToBytes(K.toUpperCase());

		return send_bytes;
	}
	
	/**
	 * Same layout as buildCardFrameWithMode, except that the date and time always come from
	 * header.getDate() and header.getTime() and never from the device clock.
	 */
	public byte[] buildCardFrame(int cardMode, byte transType, byte[] transState, byte[] depositEntry, String eventString, byte[] canTransfer, TransactionHeader header)
	{
		StringBuffer szBuf = new StringBuffer("0002a0");
		String s_tag = toHexByte(cardMode);
		szBuf.append(s_tag);
		
		// As in the other card frames, FLAG_STATE[0] is the last of the first eight binary-string
		// characters of transState[0] and decides whether depositEntry is sent.
		String FLAG_2 = HexUtil.toBinaryString(transState[0]);
		boolean FLAG_STATE[] = new boolean[8];
		char c[] = FLAG_2.toCharArray();
		for (int i = 7; i >= 0; i--)
		{
			if (c[i] == '1')
				FLAG_STATE[7 - i] = true;
			else
				FLAG_STATE[7 - i] = false;
		}
		
		byte[] track_number_of_merchant = null;

		if (FLAG_STATE[0])
			track_number_of_merchant = depositEntry;

		int track_number_of_merchant_length = 0;

		if (null != track_number_of_merchant)
			track_number_of_merchant_length = track_number_of_merchant.length;
		
		int cenamount = 0;
		if (null != eventString && !TextUtils.isEmpty(eventString.trim()))
		{
			cenamount = eventString.getBytes().length;
		}

		String track_number_of_merchant_s = "";

		int header_length = header.getLength();
		int card_msg_input_code_length = 0;
		if (null != canTransfer)
		{
			card_msg_input_code_length = canTransfer.length;
		}

		// The declared length uses the same sum as the other card frames: merchant data, the fixed
		// 16, and one length byte plus data for the event, header and code.
		int Data_Length = track_number_of_merchant_length + 16 + 1 + cenamount + 1 + header_length + 1 + card_msg_input_code_length;

		String s_length = lengthToHex(Data_Length); 

		szBuf.append(s_length);

		String GFLAG = toHexByte(transType & 0xFF); 

		szBuf.append(GFLAG);

		String s_bytes = HexUtil.bytesToHex(transState, 0, transState.length);
		szBuf.append(s_bytes);

		// Taking the date and time from the header keeps this frame consistent with
		// header.encode() appended later.
		String date = header.getDate().getValue();
		szBuf.append(date);

		String time = header.getTime().getTime();
		szBuf.append(time);

		String day = toHexByte(1);

		szBuf.append(day);

		String month = toHexByte(1);

		szBuf.append(month);

		String year = toHexByte(1);

		szBuf.append(year);

		String s_length_track_number_of_merchant = toHexByte(track_number_of_merchant_length);

		szBuf.append(s_length_track_number_of_merchant);

		if (track_number_of_merchant_length != 0)
		{
			track_number_of_merchant_s = HexUtil.bytesToHex(track_number_of_merchant, 0, track_number_of_merchant_length);
		}
		szBuf.append(track_number_of_merchant_s);

		String s_cenamount_bytes = "";
		String s_length_cenamount = "";
		if (null != eventString)
		{
			s_length_cenamount = toHexByte(eventString.getBytes().length);

			if (!TextUtils.isEmpty(eventString.trim()))
			{
				s_cenamount_bytes = HexUtil.bytesToHex(eventString.getBytes(), 0, eventString.getBytes().length);
			}
		}
		else
		{
			s_length_cenamount = "00";
			s_cenamount_bytes = "";
		}
		szBuf.append(s_length_cenamount);
		szBuf.append(s_cenamount_bytes);

		String s_length_transactionHeaderAll = toHexByte(header.getLength());
		szBuf.append(s_length_transactionHeaderAll);

		String s_transactionHeaderAll_27bytes = header.encode();
		szBuf.append(s_transactionHeaderAll_27bytes);

		String s_length_card_msg_input_code = toHexByte(card_msg_input_code_length);
		szBuf.append(s_length_card_msg_input_code);

		String s_card_msg_input_code = "";

		if (card_msg_input_code_length != 0)
		{
			s_card_msg_input_code = HexUtil.bytesToHex(canTransfer, 0, card_msg_input_code_length);
			szBuf.append(s_card_msg_input_code);
		}

		String K = szBuf.toString();

		byte[] send_bytes = ByteUtils2.hexToBytes(K.toUpperCase());

		return send_bytes;
	}
	
	/**
	 * Builds exactly the same bytes as buildCardFrame for the same arguments. Each line here
	 * repeats that method in order, including the header-supplied date and time and the fixed 01
	 * 01 01 bytes.
	 */
	public byte[] buildCardFrameAlt(int cardMode, byte transType, byte[] transState, byte[] depositEntry, String eventString, byte[] canTransfer, TransactionHeader header)
	{
		StringBuffer szBuf = new StringBuffer("0002a0");
		String s_tag = toHexByte(cardMode);
		szBuf.append(s_tag);
		
		// FLAG_STATE[0] again comes from the last of the eight binary characters and gates whether
		// depositEntry is included.
		String FLAG_2 = HexUtil.toBinaryString(transState[0]);
		boolean FLAG_STATE[] = new boolean[8];
		char c[] = FLAG_2.toCharArray();
		for (int i = 7; i >= 0; i--)
		{
			if (c[i] == '1')
				FLAG_STATE[7 - i] = true;
			else
				FLAG_STATE[7 - i] = false;
		}
		
		byte[] track_number_of_merchant = null;

		if (FLAG_STATE[0])
			track_number_of_merchant = depositEntry;

		int track_number_of_merchant_length = 0;

		if (null != track_number_of_merchant)
			track_number_of_merchant_length = track_number_of_merchant.length;
		
		int cenamount = 0;
		if (null != eventString && !TextUtils.isEmpty(eventString.trim()))
		{
			cenamount = eventString.getBytes().length;
		}

		String track_number_of_merchant_s = "";

		int header_length = header.getLength();
		int card_msg_input_code_length = 0;
		if (null != canTransfer)
		{
			card_msg_input_code_length = canTransfer.length;
		}

		// The data-length formula matches buildCardFrame's, so both frames declare the same length
		// for the same arguments.
		int Data_Length = track_number_of_merchant_length + 16 + 1 + cenamount + 1 + header_length + 1 + card_msg_input_code_length;

		String s_length = lengthToHex(Data_Length); 

		szBuf.append(s_length);

		String GFLAG = toHexByte(transType & 0xFF); 

		szBuf.append(GFLAG);

		String s_bytes = HexUtil.bytesToHex(transState, 0, transState.length);
		szBuf.append(s_bytes);

		String date = header.getDate().getValue();
		szBuf.append(date);

		String time = header.getTime().getTime();
		szBuf.append(time);

		String day = toHexByte(1);

		szBuf.append(day);

		String month = toHexByte(1);

		szBuf.append(month);

		String year = toHexByte(1);

		szBuf.append(year);

		String s_length_track_number_of_merchant = toHexByte(track_number_of_merchant_length);

		szBuf.append(s_length_track_number_of_merchant);

		if (track_number_of_merchant_length != 0)
		{
			track_number_of_merchant_s = HexUtil.bytesToHex(track_number_of_merchant, 0, track_number_of_merchant_length);
		}
		szBuf.append(track_number_of_merchant_s);

		String s_cenamount_bytes = "";
		String s_length_cenamount = "";
		if (null != eventString)
		{
			s_length_cenamount = toHexByte(eventString.getBytes().length);

			if (!TextUtils.isEmpty(eventString.trim()))
			{
				s_cenamount_bytes = HexUtil.bytesToHex(eventString.getBytes(), 0, eventString.getBytes().length);
			}
		}
		else
		{
			s_length_cenamount = "00";
			s_cenamount_bytes = "";
		}
		szBuf.append(s_length_cenamount);
		szBuf.append(s_cenamount_bytes);

		String s_length_transactionHeaderAll = toHexByte(header.getLength());
		szBuf.append(s_length_transactionHeaderAll);

		String s_transactionHeaderAll_27bytes = header.encode();
		szBuf.append(s_transactionHeaderAll_27bytes);

		String s_length_card_msg_input_code = toHexByte(card_msg_input_code_length);
		szBuf.append(s_length_card_msg_input_code);

		String s_card_msg_input_code = "";

		if (card_msg_input_code_length != 0)
		{
			s_card_msg_input_code = HexUtil.bytesToHex(canTransfer, 0, card_msg_input_code_length);
			szBuf.append(s_card_msg_input_code);
		}

		String K = szBuf.toString();

		byte[] send_bytes = ByteUtils2.hexToBytes(K.toUpperCase());

		return send_bytes;
	}

	public byte[] buildVersionRequest(int sn)
	{
		// The full request is 00 02 02 04 00 01 followed by sn. The header declares a one-byte
		// payload, and that byte is the sequence number; the header's sequence byte stays 04.
		String speytes = "000202040001";
		// Assuming toHex gives two digits for a byte, the text has 14 digits and parses to exactly
		// 7 bytes.
		String snString = HexUtil.toHex((byte) sn);
		byte[] cs = ByteUtils2.hexToBytes((speytes + snString).toUpperCase());

		return cs;
	}

	public byte[] buildStatusRequest(int sn)
	{
		// Parses the fixed header 00 03 00 00 00 00, then overwrites the sequence byte at index 3
		// with sn. The payload length stays 0, so the frame is only the six header bytes.
		byte[] cs = ByteUtils2.hexToBytes("000300000000".toUpperCase());
		cs[3] = (byte) sn;
		return cs;
	}

	public byte[] buildResetRequest(int sn)
	{
		// Same pattern as buildStatusRequest, with type bytes 00 0C and an empty payload.
		byte[] cs = ByteUtils2.hexToBytes("000C00000000".toUpperCase());
		cs[3] = (byte) sn;
		return cs;
	}

	public byte[] buildQueryRequest(int sn)
	{

		// Same pattern as buildStatusRequest, with tag byte 01 under type 00 03.
		byte[] cs = ByteUtils2.hexToBytes("000301000000".toUpperCase());
		cs[3] = (byte) sn;
		return cs;
	}

	/**
	 * Header 00 02 04 04 (fixed sequence 04), then tagNo, subTagNo, a one-byte bytes1 length,
	 * bytes1 and the raw bytes of bytes2.
	 */
	public byte[] buildExtFrame(int tagNo, int subTagNo, byte[] bytes1, byte[] bytes2)
	{

		// -------------数据帧长度-------------//
		int length = 4 + 1 + 1 + 1 + 8 + 2;
		// The base of 17 already reserves eight bytes after bytes1, and a non-null bytes2 adds
		// eight more. For example, bytes1 of 3 bytes and an 8-byte bytes2 give 28 bytes, of which
		// 25 are written and the rest stay zero. bytes2 must fit within that reserved space.
		if (bytes1 != null)
		{
			length += bytes1.length;
		}
		if (bytes2 != null)
		{
			length += 8;
		}

		// -------------帧长度-------------//
		byte[] result = new byte[length];
		result[0] = (byte) 0x00;
		result[1] = (byte) 0x02;

		result[2] = (byte) 0x04;
		result[3] = (byte) 0x04;

		// -------------数据帧payload的长度-------------//
		int payloadLength = length - 6;
		result[4] = (byte) (payloadLength / 256);
		result[5] = (byte) (payloadLength % 256);

		// -------------数据帧tagNo-------------//
		int index = 6;
		// Casting to byte keeps only the low 8 bits of tagNo and subTagNo.
		result[index] = (byte) tagNo;
		index += 1;

		// -------------数据帧subtagNo-------------//
		result[index] = (byte) subTagNo;
		index += 1;

		// -------------数据帧bytes1-------------//
		if (bytes1 != null)
		{
			result[index] = (byte) bytes1.length;
			index += 1;
			System.arraycopy(bytes1, 0, result, index, bytes1.length);
			index += bytes1.length;
		}
		else
		{
			result[index] = (byte) 0x00;
			index += 1;
		}

		// -------------数据帧bytes2-------------//
		if (bytes2 != null)
		{
			// bytes2 is copied with no length prefix, directly after bytes1.
			System.arraycopy(bytes2, 0, result, index, bytes2.length);
			index += bytes2.length;
		}
		return result;
	}
	
	/**
	 * Header 00 02 07 sn, then tagNo, then subTagNo when it is not -1, then a one-byte bytes1
	 * length and bytes1. A subTagNo of -1 means there is no sub-tag and removes that byte from the
	 * size.
	 */
	public byte[] buildQuickPayFrame(int tagNo, int subTagNo, byte[] bytes1, int sn)
	{
		// The base of 9 is the 6 header bytes, the tag, the sub-tag and the bytes1 length byte.
		// Example: subTagNo -1 and 3 bytes in bytes1 give 8 + 3 = 11 bytes, with a payload length
		// of 5.
		int length = 4 + 1 + 1 + 1 + 1 + 1;
		if (subTagNo == -1)
			length--;

		if (bytes1 != null)
		{
			length += bytes1.length;
		}

		// -------------帧长度-------------//
		byte[] result = new byte[length];
		result[0] = (byte) 0x00;
		result[1] = (byte) 0x02;

		result[2] = (byte) 0x07;
		result[3] = (byte) sn;

		// -------------数据帧payload的长度-------------//
		int payloadLength = length - 6;
		result[4] = (byte) (payloadLength / 256);
		result[5] = (byte) (payloadLength % 256);

		// -------------数据帧tagNo-------------//
		int index = 6;
		result[index] = (byte) tagNo;
		index += 1;
		
		// SonTagNo
		if (subTagNo == -1)
		{
			// This branch prints a message to standard output and then writes the bytes1 field
			// exactly as the other branch does, only without the sub-tag byte.
			System.out.println("示例支付");
			if (bytes1 != null)
			{
				result[index] = (byte) bytes1.length;
				index += 1;
				System.arraycopy(bytes1, 0, result, index, bytes1.length);
				index += bytes1.length;
			}
			else
			{
				result[index] = (byte) 0x00;
				index += 1;
			}
		}
		else
		{
			// -------------数据帧subtagNo-------------//
			result[index] = (byte) subTagNo;
			index += 1;

			// -------------数据帧bytes1-------------//
			if (bytes1 != null)
			{
				result[index] = (byte) bytes1.length;
				index += 1;
				System.arraycopy(bytes1, 0, result, index, bytes1.length);
				index += bytes1.length;
			}
			else
			{
				result[index] = (byte) 0x00;
				index += 1;
			}
		}
		
		return result;
	}

	/**
	 * Header 00 02 05 sn, then tagNo, an optional subTagNo, two length-prefixed fields and a fixed
	 * eight-byte MAC field filled from bytes3.
	 */
	public byte[] buildTwoFieldFrame(int tagNo, int subTagNo, byte[] bytes1, byte[] bytes2, byte[] bytes3, int sn)
	{
		// The base of 17 is the 6 header bytes, the tag, the sub-tag, two length bytes and the 8
		// MAC bytes. Without a sub-tag it is 16, and the lengths of bytes1 and bytes2 are added on
		// top.
		int length = 2 + 2 + 2 + 1 + 1 + 1 + 1 + 8;
		if (subTagNo == -1)
			length--;

		if (bytes1 != null)
		{
			length += bytes1.length;
		}

		if (bytes2 != null)
		{
			length += bytes2.length;
		}

		// -------------帧长度-------------//
		byte[] result = new byte[length];
		result[0] = (byte) 0x00;
		result[1] = (byte) 0x02;

		result[2] = (byte) 0x05;
		result[3] = (byte) sn;

		// -------------数据帧payload的长度-------------//
		int payloadLength = length - 6;
		result[4] = (byte) (payloadLength / 256);
		result[5] = (byte) (payloadLength % 256);

		// -------------数据帧tagNo-------------//
		int index = 6;
		result[index] = (byte) tagNo;
		index += 1;

		// SonTagNo
		if (subTagNo == -1)
		{

		}
		else
		{
			// -------------数据帧subtagNo-------------//
			result[index] = (byte) subTagNo;
			index += 1;
		}
		// -------------数据帧bytes1-------------//
		if (bytes1 != null)
		{
			result[index] = (byte) bytes1.length;
			index += 1;
			System.arraycopy(bytes1, 0, result, index, bytes1.length);
			index += bytes1.length;
		}
		else
		{
			result[index] = (byte) 0x00;
			index += 1;
		}

		// -------------数据帧bytes2-------------//
		if (bytes2 != null)
		{
			result[index] = (byte) bytes2.length;
			index += 1;
			System.arraycopy(bytes2, 0, result, index, bytes2.length);
			index += bytes2.length;
		}
		else
		{
			result[index] = (byte) 0x00;
			index += 1;
		}

		// -------------数据帧MAC-------------//
		byte[] mac = new byte[8];
		// A shorter bytes3 is right-aligned with leading zeros. For example, 5 bytes fill
		// mac[3..7] and leave mac[0..2] as 0. A null bytes3 leaves all eight bytes zero. bytes3
		// longer than 8 bytes does not fit the array and makes arraycopy throw.
		if (bytes3 != null)
		{

			// 不足 8 字节时右对齐
			int macl;
			if (bytes3.length < 8)
			{
				macl = 8 - bytes3.length;
			}
			else
			{
				macl = 0;
			}
			System.arraycopy(bytes3, 0, mac, macl, bytes3.length);
		}

		// The MAC always takes the last eight bytes of the frame.
		System.arraycopy(mac, 0, result, index, 8);

		return result;
	}

	/**
	 * Header 00 02 06 04, then tagNo, a version byte 00, an optional subTagNo, a one-byte bytes1
	 * length and bytes1. When cacMac is given, the first eight bytes that HexUtil.calcMac returns
	 * for it follow.
	 */
	public static byte[] buildMacFrame(int tagNo, int subTagNo, byte[] bytes1, byte[] cacMac)
	{

		// The base of 10 is the 6 header bytes, the tag, the version, the sub-tag and the bytes1
		// length byte. The eight MAC bytes are added only when cacMac is non-null.
		int length = 4 + 1 + 1 + 1 + 1 + 2;
		if (subTagNo == -1)
			length--;

		if (bytes1 != null)
		{
			length += bytes1.length;
		}
		if (cacMac != null)
		{
			length += 8;
		}

		// -------------帧长度-------------//
		byte[] result = new byte[length];
		result[0] = (byte) 0x00;
		result[1] = (byte) 0x02;
		result[2] = (byte) 0x06;
		result[3] = (byte) 0x04;

		// -------------数据帧payload的长度-------------//
		int payloadLength = length - 6;
		result[4] = (byte) (payloadLength / 256);
		result[5] = (byte) (payloadLength % 256);

		// -------------数据帧tagNo-------------//
		int index = 6;
		result[index] = (byte) tagNo;
		index += 1;

		// -------------数据帧version-------------//
		result[index] = (byte) 0x00;
		index += 1;

		// -------------数据帧subtagNo-------------//
		if (subTagNo == -1)
		{

		}
		else
		{
			result[index] = (byte) subTagNo;
			index += 1;
		}

		// -------------数据帧bytes1-------------//
		if (bytes1 != null)
		{
			result[index] = (byte) bytes1.length;
			index += 1;
			System.arraycopy(bytes1, 0, result, index, bytes1.length);
			index += bytes1.length;
		}
		else
		{
			result[index] = (byte) 0x00;
			index += 1;
		}

		// -------------数据帧MAC-------------//
		if (cacMac != null)
		{
			// The MAC is computed over cacMac itself, not over the frame being built. calcMac must
			// return at least eight bytes.
			byte[] mac = HexUtil.calcMac(cacMac);
			System.arraycopy(mac, 0, result, index, 8);
			index += 8;
		}

		return result;
	}

	/**
	 * Same layout as buildMacFrame with an extra bytes3 field after bytes1. bytes3 is written with
	 * its length byte only when non-null; a null bytes3 leaves no byte for it at all.
	 */
	public byte[] buildThreeFieldFrame(int tagNo, int subTagNo, byte[] bytes1, byte[] bytes3, byte[] cacMac)
	{

		int length = 4 + 1 + 1 + 1 + 1 + 2;
		if (subTagNo == -1)
			length--;

		if (bytes1 != null)
		{
			length += bytes1.length;
		}

		if (bytes3 != null)
		{
			// The extra 1 is bytes3's length byte, counted only when bytes3 exists.
			length = length + bytes3.length + 1;
		}

		if (cacMac != null)
		{
			length += 8;
		}

		// -------------帧长度-------------//
		byte[] result = new byte[length];
		result[0] = (byte) 0x00;
		result[1] = (byte) 0x02;
		result[2] = (byte) 0x06;
		result[3] = (byte) 0x04;

		// -------------数据帧payload的长度-------------//
		int payloadLength = length - 6;
		result[4] = (byte) (payloadLength / 256);
		result[5] = (byte) (payloadLength % 256);

		// -------------数据帧tagNo-------------//
		int index = 6;
		result[index] = (byte) tagNo;
		index += 1;

		// -------------数据帧version-------------//
		result[index] = (byte) 0x00;
		index += 1;

		// -------------数据帧subtagNo-------------//
		if (subTagNo == -1)
		{

		}
		else
		{
			result[index] = (byte) subTagNo;
			index += 1;
		}

		// -------------数据帧bytes1-------------//
		if (bytes1 != null)
		{
			result[index] = (byte) bytes1.length;
			index += 1;

			System.arraycopy(bytes1, 0, result, index, bytes1.length);
			index += bytes1.length;
		}
		else
		{
			result[index] = (byte) 0x00;
			index += 1;
		}

		// -------------数据帧bytes2-------------//
		if (bytes3 != null)
		{
			result[index] = (byte) bytes3.length;
			index += 1;
			System.arraycopy(bytes3, 0, result, index, bytes3.length);
			index += bytes3.length;
		}

		// -------------数据帧MAC-------------//
		if (cacMac != null)
		{
			// The MAC covers cacMac alone and is placed after every data field, as in
			// buildMacFrame.
			byte[] mac = HexUtil.calcMac(cacMac);
			System.arraycopy(mac, 0, result, index, 8);
			index += 8;

		}

		return result;
	}

	/**
	 * Header 00 02 06 04, then tagNo, version 00, an optional subTagNo and two length-prefixed
	 * fields (bytes1, bytes2), each written as 00 when null. macType chooses the trailer: 0
	 * appends eight bytes of calcMac(cacMac), 1 appends cacMac as is, and any other value or a
	 * null cacMac appends nothing.
	 */
	public byte[] buildFourFieldFrame(int macType, int tagNo, int subTagNo, byte[] bytes1, byte[] bytes2, byte[] cacMac)
	{
		// The base of 9 is the 6 header bytes, the tag, the version and the sub-tag. The two
		// length bytes are added in the branches below, since each field always gets one.
		int length = 4 + 1 + 1 + 1 + 1 + 2 - 1;
		if (subTagNo == -1)
			length--;

		if (bytes1 != null)
		{
			length = length + bytes1.length + 1;
		}
		else
		{
			length += 1;
		}

		if (bytes2 != null)
		{
			length = length + bytes2.length + 1;
		}
		else
		{
			length += 1;
		}

		if (cacMac != null)
		{
			// The size here must follow the same macType choice as the write below. With macType
			// 1, a 20-byte cacMac adds 20 bytes; with macType 0 it adds exactly 8.
			if (macType == 0)
			{
				length += 8;
			}
			else if (macType == 1)
			{
				length += cacMac.length;
			}
		}

		// -------------帧长度-------------//
		byte[] result = new byte[length];
		result[0] = (byte) 0x00;
		result[1] = (byte) 0x02;

		// --------------数据帧frame tag---------------
		result[2] = (byte) 0x06;

		result[3] = (byte) 0x04;

		// -------------数据帧payload的长度-------------//
		int payloadLength = length - 6;
		result[4] = (byte) (payloadLength / 256);
		result[5] = (byte) (payloadLength % 256);

		// -------------数据帧tagNo-------------//
		int index = 6;
		result[index] = (byte) tagNo;
		index += 1;

		// -------------数据帧version-------------//
		result[index] = (byte) 0x00;
		index += 1;

		// -------------数据帧subtagNo-------------//
		if (subTagNo == -1)
		{

		}
		else
		{
			result[index] = (byte) subTagNo;
			index += 1;
		}

		// -------------数据帧bytes1-------------//
		if (bytes1 != null)
		{
			result[index] = (byte) bytes1.length;
			index += 1;
			System.arraycopy(bytes1, 0, result, index, bytes1.length);
			index += bytes1.length;
		}
		else
		{
			result[index] = (byte) 0x00;
			index += 1;
		}

		// -------------数据帧bytes2-------------//
		if (bytes2 != null)
		{
			result[index] = (byte) bytes2.length;
			index += 1;
			System.arraycopy(bytes2, 0, result, index, bytes2.length);
			index += bytes2.length;
		}
		else
		{
			result[index] = (byte) 0x00;
			index += 1;
		}

		// -------------数据帧MAC-------------//
		if (cacMac != null)
		{
			if (macType == 0)
			{
				byte[] mac = HexUtil.calcMac(cacMac);
				System.arraycopy(mac, 0, result, index, 8);
				index += 8;
			}
			else if (macType == 1)
			{
				System.arraycopy(cacMac, 0, result, index, cacMac.length);
				index += cacMac.length;
			}
		}

		return result;
	}

	/**
	 * 生成数据帧，bytes2 末 8 字节原样附加
	 * 
	 * @param tagNo
	 *            数据帧的TAG
	 * @param subTagNo
	 *            数据帧的子TAG，-1 表示没有
	 * @param bytes1
	 * @param bytes2
	 * @return
	 */
	public byte[] buildEncryptedFrame(int tagNo, int subTagNo, byte[] bytes1, byte[] bytes2)
	{

		// The base of 10 counts the header, tag, version, sub-tag and bytes1 length byte. A
		// non-null bytes2 adds 16 bytes: an eight-byte MAC plus the last eight bytes of bytes2.
		int length = 4 + 1 + 1 + 1 + 1 + 2;
		if (subTagNo == -1)
			length--;

		if (bytes1 != null)
		{
			length += bytes1.length;
		}
		if (bytes2 != null)
		{
			length += 16;
		}

		// -------------帧长度-------------//
		byte[] result = new byte[length];
		result[0] = (byte) 0x00;
		result[1] = (byte) 0x02;

		result[2] = (byte) 0x06;
		result[3] = (byte) 0x04;

		// -------------数据帧payload的长度-------------//
		int payloadLength = length - 6;
		result[4] = (byte) (payloadLength / 256);
		result[5] = (byte) (payloadLength % 256);

		// -------------数据帧tagNo-------------//
		int index = 6;
		result[index] = (byte) tagNo;
		index += 1;

		// -------------数据帧version-------------//
		result[index] = (byte) 0x01;
		index += 1;

		// -------------数据帧subtagNo-------------//
		if (subTagNo == -1)
		{

		}
		else
		{
			result[index] = (byte) subTagNo;
			index += 1;
		}

		// -------------数据帧bytes1-------------//
		if (bytes1 != null)
		{
			result[index] = (byte) bytes1.length;
			index += 1;
			System.arraycopy(bytes1, 0, result, index, bytes1.length);
			index += bytes1.length;
		}
		else
		{
			result[index] = (byte) 0x00;
			index += 1;
		}

		// -------------数据帧MAC-------------//
		if (bytes2 != null)
		{
			// The MAC is computed over all of bytes2 except its last eight bytes, and those eight
			// bytes follow it unchanged. Example: a 20-byte bytes2 gives calcMac over bytes 0..11,
			// then bytes 12..19. A bytes2 of eight bytes or fewer still reserves 16 bytes, which
			// stay zero.
			if (bytes2.length > 8)
			{
				byte[] bx = new byte[bytes2.length - 8];
				System.arraycopy(bytes2, 0, bx, 0, bytes2.length - 8);
				byte[] mac = HexUtil.calcMac(bx);
				System.arraycopy(mac, 0, result, index, 8);
				System.arraycopy(bytes2, bytes2.length - 8, result, index + 8, 8);
				index += 16;
			}
		}

		return result;
	}

	/**
	 * 生成 0xFF 类型的数据帧
	 * 
	 * @param tagNo
	 *            数据帧的TAG
	 * @param subTagNo
	 *            数据帧的子TAG
	 * @param bytes
	 * @return
	 */
	public byte[] buildRawFrame(int tagNo, int subTagNo, byte[] bytes, int sn)
	{

		// The size is the 6 header bytes, tagNo and subTagNo plus bytes, so bytes must not be
		// null. Unlike the other frames, bytes has no length prefix and subTagNo is always
		// written, even as -1, which becomes 0xFF.
		int length = 8 + bytes.length;

		byte[] result = new byte[length];
		byte frame_tag = (byte) 0x02;
		result[0] = (byte) 0x00;
		result[1] = frame_tag;

		// The type bytes are 00 02 and the tag byte is 0xFF; the local variable is reused for
		// both.
		frame_tag = (byte) 0xFF;

		result[2] = frame_tag;

		result[3] = (byte) sn;

		// -------------数据帧payload的长度-------------//
		int payloadLength = length - 6;
		result[4] = (byte) (payloadLength / 256);
		result[5] = (byte) (payloadLength % 256);

		// -------------数据帧tagNo-------------//
		int index = 6;
		result[index] = (byte) tagNo;
		index += 1;

		// -------------数据帧subtagNo-------------//
		result[index] = (byte) subTagNo;
		index += 1;

		if (bytes.length > 0)
			System.arraycopy(bytes, 0, result, index, bytes.length);

		return result;
	}

	/**
	 * 构建控制数据帧
	 * 
	 * @param tagNo
	 * @param payType
	 * @param factionId
	 * @param keyId
	 * @param entryMode
	 * @param bytes
	 * @param track2
	 * @param track3
	 * @return
	 */
	public byte[] buildControlFrame(int tagNo, int payType, int factionId, int keyId, byte entryMode, byte[] bytes, byte[] track2, byte[] track3, int sn)
	{
		// Header 00 02 93 sn, then five single bytes (tagNo, entryMode, payType, factionId,
		// keyId), then three length-prefixed fields: bytes, track2 and track3. Each is written as
		// 00 when null.
		int length = 2 + 2 + 2;
		// tagNo, entryMode, payType, factionId, keyId
		length += 5;
		// 三个长度字节
		length += 3;

		if (bytes != null)
		{
			length += bytes.length;
		}

		if (track2 != null)
		{
			length += track2.length;
		}
		if (track3 != null)
		{
			length += track3.length;
		}

		// Worked size: bytes 8, track2 null, track3 null gives 6 + 5 + 3 + 8 = 22 bytes, with a
		// payload length of 16.
		byte[] result = new byte[length];

		// -------------帧长度-------------//
		// 数据帧
		result[0] = (byte) 0x00;
		result[1] = (byte) 0x02;
		// ------------帧tag ----------------
		result[2] = (byte) 0x93;
		result[3] = (byte) sn;

		// -------------数据帧payload的长度-------------//
		int payloadLength = length - 6;

		result[4] = (byte) (payloadLength / 256);
		result[5] = (byte) (payloadLength % 256);

		// -------------数据帧tagNo-------------//
		int index = 6;
		result[index] = (byte) tagNo;
		index += 1;

		result[index] = entryMode;
		index += 1;

		result[index] = (byte) payType;
		index += 1;

		result[index] = (byte) factionId;
		index += 1;

		result[index] = (byte) keyId;
		index += 1;

		if (bytes != null)
		{
			// Each length is one byte, so any field longer than 255 bytes gets a wrapped length
			// that no longer matches the copied data.
			result[index] = (byte) bytes.length;
			index += 1;
			System.arraycopy(bytes, 0, result, index, bytes.length);
			index += bytes.length;
		}
		else
		{
			result[index] = (byte) 0x00;
			index += 1;
		}

		if (track2 != null)
		{
			result[index] = (byte) track2.length;
			index += 1;
			System.arraycopy(track2, 0, result, index, track2.length);
			index += track2.length;
		}
		else
		{
			result[index] = (byte) 0x00;
			index += 1;
		}

		if (track3 != null)
		{
			result[index] = (byte) track3.length;
			index += 1;
			System.arraycopy(track3, 0, result, index, track3.length);
			index += track3.length;
		}
		else
		{
			result[index] = (byte) 0x00;
			index += 1;
		}

		return result;
	}

	/**
	 * 构建LV 数据帧
	 * 
	 * @param tagNo
	 * @param lv2
	 * @param track2
	 * @param track3
	 * @return
	 */
	public byte[] buildTlvFrame(int tagNo, byte[] lv2, byte[] track2, byte[] track3, int sn)
	{
		// Header 00 02 08 sn, then tagNo and three length-prefixed fields: lv2, track2 and track3.
		// The base of 10 is the 6 header bytes, the tag and the three length bytes.
		int length = 2 + 2 + 2 + 1;
		// 三个长度字节
		length += 3;

		if (lv2 != null)
		{
			length += lv2.length;
		}

		if (track2 != null)
		{
			length += track2.length;
		}
		if (track3 != null)
		{
			length += track3.length;
		}

		byte[] result = new byte[length];
		// -------------帧长度-------------//
		// 数据帧
		result[0] = (byte) 0x00;
		result[1] = (byte) 0x02;
		// ------------帧tag ----------------
		result[2] = (byte) 0x08;
		result[3] = (byte) sn;

		// -------------数据帧payload的长度-------------//
		int payloadLength = length - 6;

		result[4] = (byte) (payloadLength / 256);
		result[5] = (byte) (payloadLength % 256);

		// -------------数据帧tagNo-------------//
		int index = 6;
		result[index] = (byte) tagNo;
		index += 1;

		if (lv2 != null)
		{
			result[index] = (byte) lv2.length;
			index += 1;
			System.arraycopy(lv2, 0, result, index, lv2.length);
			index += lv2.length;
		}
		else
		{
			result[index] = (byte) 0x00;
			index += 1;
		}

		if (track2 != null)
		{
			result[index] = (byte) track2.length;
			index += 1;
			System.arraycopy(track2, 0, result, index, track2.length);
			index += track2.length;
		}
		else
		{
			result[index] = (byte) 0x00;
			index += 1;
		}

		if (track3 != null)
		{
			result[index] = (byte) track3.length;
			index += 1;
			System.arraycopy(track3, 0, result, index, track3.length);
			index += track3.length;
		}
		else
		{
			result[index] = (byte) 0x00;
			index += 1;
		}

		return result;
	}

	public byte[] buildTlvMacFrame(int tagNo, byte[] lv2, byte[] track2, byte[] track3, int sn)
	{
		// Reuses buildTlvFrame's layout and changes only the tag byte at index 2 from 0x08 to
		// 0x88. The length and all fields stay the same.
		byte[] result = buildTlvFrame(tagNo, lv2, track2, track3, sn);
		result[2] = (byte) 0x88;

		return result;
	}

	/**
	 * 构建TLV TAG 帧，每个非空的 tag 以 序号 + 长度 + 数据 写入
	 * 
	 * @param frameTag
	 * @param tag1
	 *            序号 01
	 * @param tag2
	 *            序号 02
	 * @param tag3
	 *            序号 03
	 * @return
	 */
	public static byte[] buildTagFrame(int frameTag, byte[] tag1, byte[] tag2, byte[] tag3)
	{
		// The base of 8 is the 6 header bytes plus frameTag and the entry-count byte. Each present
		// tag adds an index byte, a length byte and its data.
		int length = 2 + 2 + 2 + 1 + 1;

		// tag 的数量
		int tagCount = 0;

		if (tag1 != null)
		{
			length += 1 + 1 + tag1.length;
			tagCount++;
		}

		if (tag2 != null)
		{
			length += 1 + 1 + tag2.length;
			tagCount++;
		}

		if (tag3 != null)
		{
			length += 1 + 1 + tag3.length;
			tagCount++;
		}

		byte[] result = new byte[length];
		// -------------帧长度-------------//
		// 数据帧
		result[0] = (byte) 0x00;
		result[1] = (byte) 0x02;

		// ------------帧tag ----------------
		result[2] = (byte) 0x10;
		// The header is 00 02 10 with a fixed sequence byte 04; unlike many builders there is no
		// sn argument.
		result[3] = (byte) 0x04;

		// -------------数据帧payload的长度-------------//
		int payloadLength = length - 6;

		result[4] = (byte) (payloadLength / 256);
		result[5] = (byte) (payloadLength % 256);

		// -------------DE的数量-------------//
		result[6] = (byte) frameTag;
		// The count is the number of non-null tags. A null tag leaves no index byte, so a receiver
		// sees only the tags that exist. Example: only tag2 of 3 bytes gives count 1 and the entry
		// 02 03 followed by the 3 bytes, for 13 bytes in total.
		result[7] = (byte) (tagCount);
		int index = 8;

		if (tag1 != null)
		{
			result[index] = (byte) 0x01;
			index += 1;
			result[index] = (byte) tag1.length;
			index += 1;
			System.arraycopy(tag1, 0, result, index, tag1.length);
			index += tag1.length;
		}

		if (tag2 != null)
		{
			result[index] = (byte) 0x02;
			index += 1;
			result[index] = (byte) tag2.length;
			index += 1;
			System.arraycopy(tag2, 0, result, index, tag2.length);
			index += tag2.length;
		}

		if (tag3 != null)
		{
			result[index] = (byte) 0x03;
			index += 1;
			result[index] = (byte) tag3.length;
			index += 1;
			System.arraycopy(tag3, 0, result, index, tag3.length);
			index += tag3.length;
		}

		return result;
	}

	/**
	 * 构建 frameTag + lv 的数据帧
	 * 
	 * @param frameTag
	 * @param lv
	 * @return
	 */
	public byte[] buildLengthFrame(int frameTag, byte[] lv)
	{
		// Header 00 09 26 05, then frameTag, then lv copied without a length prefix. lv is read
		// for the size before the null check below, so it must not be null.
		int length = 2 + 2 + 2 + 1;

		length += lv.length;

		byte[] result = new byte[length];
		// -------------帧长度-------------//
		// 数据帧
		result[0] = (byte) 0x00;
		result[1] = (byte) 0x09;

		// ------------帧tag ----------------
		result[2] = (byte) 0x26;
		result[3] = (byte) 0x05;

		// -------------数据帧payload的长度-------------//
		int payloadLength = length - 6;

		result[4] = (byte) (payloadLength / 256);
		result[5] = (byte) (payloadLength % 256);

		result[6] = (byte) frameTag;
		int index = 7;

		if (lv != null)
		{

			System.arraycopy(lv, 0, result, index, lv.length);
			index += lv.length;
		}

		return result;
	}

	/**
	 * 构Pair数据帧
	 * 
	 * @param pin
	 * @param track2
	 * @return
	 */
	public byte[] buildPairFrame(byte[] pin, byte[] track2)
	{
		// Header 00 02 11 04, then pin and track2 as length-prefixed fields. The two length bytes
		// are always counted and are written as 00 for a null argument.
		int length = 2 + 2 + 2;
		// 两个长度字节
		length += 2;

		if (pin != null)
		{
			length += pin.length;
		}

		if (track2 != null)
		{
			length += track2.length;
		}

		byte[] result = new byte[length];

		// -------------帧长度-------------//
		// 数据帧
		result[0] = (byte) 0x00;
		result[1] = (byte) 0x02;
		// ------------帧tag ----------------
		result[2] = (byte) 0x11;
		result[3] = (byte) 0x04;

		// -------------数据帧payload的长度-------------//
		int payloadLength = length - 6;

		result[4] = (byte) (payloadLength / 256);
		result[5] = (byte) (payloadLength % 256);

		int index = 6;

		if (pin != null)
		{
			result[index] = (byte) pin.length;
			index += 1;
			System.arraycopy(pin, 0, result, index, pin.length);
			index += pin.length;
		}
		else
		{
			result[index] = (byte) 0x00;
			index += 1;
		}

		if (track2 != null)
		{
			result[index] = (byte) track2.length;
			index += 1;
			System.arraycopy(track2, 0, result, index, track2.length);
			index += track2.length;
		}
		else
		{
			result[index] = (byte) 0x00;
			index += 1;
		}

		return result;
	}

	/**
	 * 设置帧：payType 占高 4 位，factionId 占低 4 位
	 * 
	 * @param payType
	 * @param factionId
	 * @param keyId
	 * @param bytes
	 * @return
	 */
	public byte[] buildSetFrame(int payType, int factionId, int keyId, byte[] bytes)
	{
		// Header 00 0B 01 05, then one byte combining payType and factionId, then keyId and bytes
		// copied without a length prefix.
		int length = 2 + 2 + 2 + 1 + 1;

		if (bytes != null)
		{
			length += bytes.length;
		}

		byte[] result = new byte[length];

		// -------------帧长度-------------//
		// 数据帧
		result[0] = (byte) 0x00;
		result[1] = (byte) 0x0b;
		// ------------帧tag ----------------
		result[2] = (byte) 0x01;
		result[3] = (byte) 0x05;

		// -------------数据帧payload的长度-------------//
		int payloadLength = length - 6;

		result[4] = (byte) (payloadLength / 256);
		result[5] = (byte) (payloadLength % 256);

		int index = 6;
		// payType goes to the high nibble and factionId to the low nibble. Example: payType 3 and
		// factionId 2 give 0x30 | 0x02 = 0x32. Only the low four bits of each survive, so payType
		// 0x13 and factionId 0x1A also give 0x3A.
		result[index] = (byte) ((byte) ((byte) (payType << 4) & ~0xf) | (byte) ((byte) factionId & 0xf));
		index += 1;

		result[index] = (byte) keyId;
		index += 1;

		if (bytes != null)
		{
			System.arraycopy(bytes, 0, result, index, bytes.length);
			index += bytes.length;
		}

		return result;
	}

	/**
	 * 构建 0x87 数据帧
	 * 
	 * @param tagNo
	 * @param payType
	 * @param factionId
	 * @param keyId
	 * @param bytes
	 * @param bytes2
	 * @return
	 */
	public byte[] buildPinFrame(int tagNo, int payType, int factionId, int keyId, byte[] bytes, byte[] bytes2, int sn)
	{

		// Header 00 02 87 sn, then tagNo, payType, factionId and keyId as single bytes, then bytes
		// and bytes2 as length-prefixed fields. The added 6 covers those four bytes and the two
		// length bytes.
		int length = 2 + 2 + 2;

		// tagNo, payType, factionId, keyId, 两个长度字节
		length += 6;

		if (bytes != null)
		{
			length += bytes.length;
		}

		if (bytes2 != null)
		{
			length += bytes2.length;
		}

		// -------------帧长度-------------//
		byte[] result = new byte[length];

		// 数据帧
		result[0] = (byte) 0x00;
		result[1] = (byte) 0x02;
		// ------------帧tag ----------------
		result[2] = (byte) 0x87;
		result[3] = (byte) sn;

		// -------------数据帧payload的长度-------------//
		int payloadLength = length - 6;

		result[4] = (byte) (payloadLength / 256);
		result[5] = (byte) (payloadLength % 256);

		// -------------数据帧tagNo-------------//
		int index = 6;
		result[index] = (byte) tagNo;
		index += 1;

		result[index] = (byte) payType;
		index += 1;

		result[index] = (byte) factionId;
		index += 1;

		result[index] = (byte) keyId;
		index += 1;

		if (bytes != null)
		{
			result[index] = (byte) bytes.length;
			index += 1;
			System.arraycopy(bytes, 0, result, index, bytes.length);
			index += bytes.length;
		}
		else
		{
			result[index] = (byte) 0x00;
			index += 1;
		}

		if (bytes2 != null)
		{
			result[index] = (byte) bytes2.length;
			index += 1;
			System.arraycopy(bytes2, 0, result, index, bytes2.length);
			index += bytes2.length;
		}
		else
		{
			result[index] = (byte) 0x00;
			index += 1;
		}

		return result;
	}

	/**
	 * 构建 frameTag + 长度 + 数据 的数据帧
	 * 
	 * @param bytes
	 * @return
	 */
	public byte[] buildAddressedFrame(int frameTag, byte[] bytes, int sn)
	{
		// ---------------------------定长帧---------------------------//
		int length = 2 + 2 + 4;

		// ---------------------------数据长度---------------------------//
		if (bytes != null)
		{
			length += bytes.length;
		}

		byte[] result = new byte[length];
		result[0] = (byte) 0x00;
		result[1] = (byte) 0x09;
		result[2] = (byte) 0x0a;
		// 序列号
		result[3] = (byte) sn;

		// payload的长度
		int payloadLength = length - 6;
		result[4] = (byte) (payloadLength / 256);
		result[5] = (byte) (payloadLength % 256);

		result[6] = (byte) frameTag;
		// The data length goes in as a single byte, and bytes.length is read here directly, so
		// bytes must be non-null at this point.
		result[7] = (byte) bytes.length;

		if (bytes != null)
		{
			System.arraycopy(bytes, 0, result, 8, bytes.length);
		}

		return result;
	}

	/**
	 * 构建数据发送帧
	 * 
	 * @param bytes
	 * @return
	 */
	public byte[] buildRawPayloadFrame(byte[] bytes, int sn)
	{
		// ---------------------------定长帧---------------------------//
		int length = 2 + 2 + 2;

		// ---------------------------数据长度---------------------------//
		if (bytes != null)
		{
			// Header 00 0D 00 sn followed by the raw data. A null argument gives a six-byte frame
			// with a payload length of 0.
			length += bytes.length;
		}

		byte[] result = new byte[length];
		result[0] = (byte) 0x00;
		result[1] = (byte) 0x0D;
		result[2] = (byte) 0x00;
		// 序列号
		result[3] = (byte) sn;

		// payload的长度
		int payloadLength = length - 6;
		result[4] = (byte) (payloadLength / 256);
		result[5] = (byte) (payloadLength % 256);

		if (bytes != null)
		{
			System.arraycopy(bytes, 0, result, 6, bytes.length);
		}

		return result;
	}

	/**
	 * Formats a value as exactly two hex digits for 0..255. For example, 7 gives "07" and 200
	 * gives "c8". Above 255 it returns a fixed text message instead of hex, so callers must keep
	 * values within a byte; the prompt lengths passed in are at most 17.
	 */
	public static String byteToHex(int value)
	{
		String re = "";
		if (value < 16)
		{
			re += "0" + Integer.toHexString(value);
		}
		else if (value >= 16 && value < 256)
		{
			re += "" + Integer.toHexString(value);
		}
		else
		{
			re += "数据表示超过1字节范围";
		}

		return re;
	}
}
