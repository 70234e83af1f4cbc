/*
 * Converts between Java integers and big-endian byte arrays, between strings and fixed-length
 * zero-padded byte fields, and between bytes and hex or binary text. Every multi-byte conversion
 * puts the most significant byte first, so intToBytes with bytesToInt, and longToBytes with
 * bytesToLong, are inverse pairs. The readers mask each byte with 0xFF before shifting to stop
 * sign extension, and they do no bounds checks, so an array that is too short throws
 * ArrayIndexOutOfBoundsException.
 */
package com.jalberen.jft.utils;

public class ByteUtils{

	public static byte[] shortToBytes(short s) {
	    byte[] buffer = new byte[2];
		// Big-endian: 0x1234 becomes {0x12, 0x34}, since each cast keeps only the low 8 bits of
		// the shifted value.
		buffer[0] = (byte) (s >> 8);
		buffer[1] = (byte) s;
		return buffer;
	}

	public static byte[] intToBytes( int value ) {
	    byte[] src = new byte[4];
	    src[0] = (byte) (value >> 24);
	    src[1] = (byte) (value >> 16);
	    src[2] = (byte) (value >> 8);
	    src[3] = (byte) value;
	    return src;
	}

	public static byte[] longToBytes(long l) {
		byte[] buffer = new byte[8];
		buffer[0] = (byte) (l >> 56);
		buffer[1] = (byte) (l >> 48);
		buffer[2] = (byte) (l >> 40);
		buffer[3] = (byte) (l >> 32);
		buffer[4] = (byte) (l >> 24);
		buffer[5] = (byte) (l >> 16);
		buffer[6] = (byte) (l >> 8);
		buffer[7] = (byte) l;
		return buffer;
	}


	public static int bytesToIntAt( byte[] src, int pos ) {
	    int value;
	    // Reads four bytes starting at pos: {0x00, 0x00, 0x01, 0x02} at pos 0 gives 258, and four
	    // 0xFF bytes give -1.
	    value = (src[pos + 3] & 0xFF)
	            | ((src[pos + 2] & 0xFF) << 8)
	            | ((src[pos + 1] & 0xFF) << 16)
	            | ((src[pos] & 0xFF) << 24);
	    return value;
	}
	public static int bytesToInt( byte[] src) {
	    int value;
	    value = (src[3] & 0xFF)
	            | ((src[2] & 0xFF) << 8)
	            | ((src[1] & 0xFF) << 16)
	            | ((src[0] & 0xFF) << 24);
	    return value;
	}

	public static long bytesToLong(byte[] bs) {
		long value;
		// The 0xFFL mask makes each term a long, so shifts of 32 or more are not reduced modulo 32
		// as they would be on an int.
		value = (bs[7] & 0xFFL) | ((bs[6] & 0xFFL) << 8) | 
				((bs[5] & 0xFFL) << 16) | ((bs[4] & 0xFFL) << 24) | 
				((bs[3] & 0xFFL) << 32) | ((bs[2] & 0xFFL) << 40) | 
				((bs[1] & 0xFFL) << 48) | ((bs[0] &    0xFFL) << 56) ;
		return value;
	}



	public static long bytesToLongAt(byte[] bs, int pos) {
		long value;
		value = (bs[pos + 7] & 0xFFL) | ((bs[pos + 6] & 0xFFL) << 8) | 
				((bs[pos + 5] & 0xFFL) << 16) | ((bs[pos + 4] & 0xFFL) << 24) | 
				((bs[pos + 3] & 0xFFL) << 32) | ((bs[pos + 2] & 0xFFL) << 40) | 
				((bs[pos + 1] & 0xFFL) << 48) | ((bs[pos] &    0xFFL) << 56) ;
		return value;
	}

	public static byte[] stringToFixedBytes(int len, String str) {
		byte[] nameDes = new byte[len];
		int i = 0;
		// Copies str's bytes in the default charset, cut off at len bytes, and zero-fills the
		// rest: len 4 and "ab" give {'a', 'b', 0, 0}, while a null or empty str gives len zero
		// bytes.
		if(null != str && !str.equals("")){
			byte[] nameSr = str.getBytes();
			for(; i < nameSr.length && i < len; i++){
				nameDes[i] = nameSr[i];
			}
		}
		for(; i < nameDes.length; i++){
			nameDes[i] = 0;
		}
		return nameDes;
	}

	/**
	 * 字节转十六进制
	 */
	public static String byteToHex(byte b){
		String hex= "";
		// Integer.toHexString sign-extends a negative byte, so -128 gives "ffffff80" and only the
		// last two characters are kept; a single digit such as "5" is padded to "05". The result
		// is lowercase.
		hex=Integer.toHexString(b).length()>1?""+Integer.toHexString(b).substring(Integer.toHexString(b).length()-2):"0"+Integer.toHexString(b).substring(Integer.toHexString(b).length()-1);
		return hex;
	}

	/**
	 * 字节数组转16进制字符串
	 */
	public static String bytesToHex(byte[] bArray) {
		StringBuffer sb = new StringBuffer("");
		if(bArray == null) return sb.toString();
		for(int i = 0; i < bArray.length; i++) {
			sb.append(byteToHex(bArray[i]));
		}
		// Uppercases the joined result, so {10, -1} gives "0AFF"; a null array gives an empty
		// string.
		return sb.toString().toUpperCase();
	}

	/**
	 * 十六进制字符串转字节数组
	 */
	public static byte[] hexToBytes(String hex){
		// An odd-length string gets a leading zero, so "abc" is read as "0abc" and gives {0x0A,
		// 0xBC}. Non-hex characters make parseInt throw NumberFormatException.
		if(hex.length()%2 != 0){
			hex="0"+hex;
		}
		byte[] b = new byte[hex.length()/2];
		for(int i=0; i< hex.length()/2; i++){
			// Element 3 of intToBytes is the low 8 bits, so 0xBC becomes the signed byte -68.
			b[i] = intToBytes(Integer.parseInt(hex.substring(2*i,2*i+2), 16))[3];
		}
		return b;
	}

	/**
	 * Prints the embedded hex constant after hexToBytes, read as text in the platform default
	 * charset.
	 */
	public static void printHexDecodedValue(String[] args) {
		// 十六进制编码字符串
		String hex = "343345373145374335413445303536463043304537333232313939354344353945433641374138453030324346334533444335434538414446324232323644363941453835453032423344364532354334303432393943434137423841413433";
		// 将十六进制字符串转换为字节数组
		byte[] bytes = hexToBytes(hex);
		// 将字节数组转换为字符串
		String value = new String(bytes);
		// 打印解码后的值
		System.out.println("zpkzak = " + value);
	}

	/**
	 * 字节数组转为二进制表现形式字符串
	 */
	public static String bytesToBinaryString(byte[] b){
		StringBuffer sb = new StringBuffer("");
		int t = 0;
		for(int i = 0; i < b.length; i++){
			t = b[i];
			if(t < 0)
				t = 128 + 1 + (127 + t);
			String padded = "0000000" + Integer.toBinaryString(t);
			// Seven leading zeros make the string at least 8 characters long, and only the last 8
			// are kept: 5 gives "0000000101", trimmed to "00000101".
			sb.append(padded.substring(Math.abs(padded.length()-8)));
		}
		return sb.toString();
	}
}
