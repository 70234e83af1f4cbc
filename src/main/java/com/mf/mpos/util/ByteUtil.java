/*
 * Converts between GBK text, hex strings and byte arrays, and stores typed values in a
 * String-to-Object map as byte arrays. The map setters and getters must be used in matching pairs:
 * putStringValue writes GBK bytes that getStringValue decodes, and putByteValue writes a
 * one-element array whose element 0 getByteValue reads. The hex formatters print uppercase
 * two-digit pairs.
 */
package com.mf.mpos.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

public class ByteUtil
{
	private static byte[] byteToArray(byte value)
	{
		return new byte[] { value };
	}

	private static byte[] stringToBytes(String text, String charsetName)
	{
		return text.getBytes(Charset.forName(charsetName));
	}

	public static byte[] gbkToBytes(String text)
	{
		return stringToBytes(text, "GBK");
	}

	private static byte firstByte(byte[] bytes)
	{
		return bytes[0];
	}

	private static String bytesToString(byte[] bytes, String charsetName)
	{
		return new String(bytes, Charset.forName(charsetName));
	}

	private static String decodeGbk(byte[] bytes)
	{
		return bytesToString(bytes, "GBK");
	}

	// Returns the value of a hex digit, or -1 if the character is not one
	public static byte hexDigitValue(char ch)
	{
		if ((ch >= '0') && (ch <= '9'))
			return (byte) (ch - '0');
		if ((ch >= 'a') && (ch <= 'f'))
			return (byte) (10 + (ch - 'a'));
		if ((ch >= 'A') && (ch <= 'F'))
			return (byte) (10 + (ch - 'A'));
		return -1;
	}

	// Parses a hex string; returns null for null input, odd length or a non-hex digit
	public static byte[] hexToBytes(String hex)
	{
		if (hex == null)
			return null;
		if (hex.length() % 2 != 0)
			return null;
		// Each pair of characters yields one byte, so "0A1F" produces two bytes.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < hex.length() / 2; i++)
		{
			int j = i * 2;
			char c1 = hex.charAt(j);
			char c2 = hex.charAt(j + 1);
			byte b1 = hexDigitValue(c1);
			byte b2 = hexDigitValue(c2);
			if ((b1 < 0) || (b2 < 0))
				return null;
			// The first digit forms the high nibble: for "A5", b1 is 10 and b2 is 5, giving 0xA0 +
			// 5 = 0xA5, which is stored as -91 in a signed byte.
			bytes[i] = ((byte) (b2 + (b1 << 4)));
		}
		return bytes;
	}

	// Concatenates the arrays in order; returns null if writing fails
	public static byte[] concatBytes(List<byte[]> parts)
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		byte[] returnByte = null;
		try
		{

			for (byte[] part : parts)
			{
				stream.write(part);
			}

			stream.flush();

			returnByte = stream.toByteArray();
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			try
			{
				// Closing a ByteArrayOutputStream has no effect, so any exception here is ignored.
				stream.close();
			} catch (IOException e)
			{
			}
		}

		return returnByte;
	}

	public static String getStringValue(Map<String, Object> map, String key)
	{
		// A missing key makes the cast yield null, and decoding it then throws
		// NullPointerException.
		return decodeGbk((byte[]) map.get(key));
	}

	public static byte[] getBytesValue(Map<String, Object> map, String key)
	{
		return (byte[]) map.get(key);
	}

	public static byte getByteValue(Map<String, Object> map, String key)
	{
		// A missing key or an empty array throws here.
		return firstByte((byte[]) map.get(key));
	}

	public static void putStringValue(Map<String, Object> map, String key, String value)
	{
		map.put(key, gbkToBytes(value));
	}

	public static void putBytesValue(Map<String, Object> map, String key, byte[] value)
	{
		map.put(key, value);
	}

	public static void putByteValue(Map<String, Object> map, String key, byte value)
	{
		map.put(key, byteToArray(value));
	}

	public static String bytesToSpacedHex(byte[] bytes, int length)
	{
		StringBuilder builder = new StringBuilder();
		// length must not exceed bytes.length. Every byte, including the last, is followed by a
		// space, so 0x0A, 0xFF gives "0A FF ".
		for (int i = 0; i < length; i++)
		{
			// Masking with 0xFF turns a negative byte such as -1 into 255, so it prints as "ff"
			// instead of a sign-extended int.
			String str = Integer.toHexString(0xFF & bytes[i]);
			if (str.length() == 1)
				str = "0" + str;
			builder.append(str.toUpperCase() + " ");
		}
		return builder.toString();
	}

	public static String bytesToHex(byte[] bytes, int length)
	{
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < length; i++)
		{
			String str = Integer.toHexString(0xFF & bytes[i]);
			if (str.length() == 1)
				str = "0" + str;
			builder.append(str.toUpperCase());
		}
		return builder.toString();
	}
}
