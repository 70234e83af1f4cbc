/*
 * Byte helpers for reader packets: hex conversion in both directions, little-endian length and
 * short decoding, a 16-bit CRC that appendCrc appends and verifyCrc checks, two-byte framing and
 * in-place sample smoothing. UsbApi uses toHexString, toHexRange and getDataLength to log and
 * parse replies, and ceilDiv to split writes.
 */
package com.cylalix.usb.ccid;

public class ByteUtil {
	public static String apiVersion="2.0";
	public static String buildVersion="2.0R1018";
	public static String lastLog;
	private static final byte[] HEX_DIGITS = "0123456789ABCDEF".getBytes();
	/**
	 * Gate for smoothSamples: while it is true, the smoothing runs.
	 */
	private static boolean isFilter = true;
	
	/**
	 * Maps one hex digit to its value, so 'c' or 'C' gives 12 and '7' gives 7; the final four-bit
	 * mask means any other char also yields some value from 0 to 15.
	 */
	private static int ascii2int(char ch) {
		int num = -1;
		
		if (ch < 'a') {
			if (ch < 'A') {
				num = ch - '0';
			} else {
				num = ch - 'A' + 10;
			}
		} else {
			num = ch - 'a' + 10;
		}
		
		num = num & 0xF;
		return num;
	}
	
	/**
	 * 计算a/b之后向上取整
	 * 比如3/4=0.75=>1;4/3=1.3=>2
	 * @param a 被除数
	 * @param b 除数
	 * @return int
	 */
	public static int ceilDiv(int a,int b) {
		// Divides as doubles and rounds up, so 300 by 128 gives 3; a zero divisor gives
		// Integer.MAX_VALUE for a positive a and 0 for a zero a.
		String s1 = String.valueOf(a);
		double d1 = Double.parseDouble(s1);
		String s2 = String.valueOf(b);
		double d2 = Double.parseDouble(s2);
		return (int)Math.ceil(d1/d2);
	}
	
	/**
	 * 字节流按字节转换为16进制字符串
	 * @param mData 字节流
	 * @param iSize 转换的字节数
	 * @return 16进制值或null
	 */
     public static String toHexString(byte[] mData,int iSize){
    	 StringBuilder stringBuilder = new StringBuilder("");  
		 // Null or empty input or a non-positive iSize gives null. Each byte becomes two lowercase
		 // digits, so 0x0A gives "0a"; an iSize larger than the array throws.
		 if (mData == null || mData.length <= 0 || iSize<=0) {  
		     return null;  
		 }  
		 for (int i = 0; i < iSize; i++){  
			int v = mData[i] & 0xFF;  
			String hv = Integer.toHexString(v);  
			if (hv.length()<2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);  
		 } 
		 return stringBuilder.toString();
	  }
     
     /**
      * 字节流按字节转换为16进制字符串
      * @param mData 字节流
      * @param start 起始位置
      * @param iSize 转换的字节数
      * @return 16进制值或"" 字符串
     */
      public static String toHexRange(byte[] mData,int start,int iSize){
    	 StringBuilder stringBuilder = new StringBuilder("");  
    	 // Unlike toHexString, invalid arguments give an empty string, so a comparison such as
    	 // equals("80") is false; a start+iSize past the end throws.
    	 if (mData == null || mData.length <= 0 || iSize <= 0 || start<0) {  
    		 return "";  
    	 } 
    	 for (int i = start; i < start+iSize; i++){  
    		int v = mData[i] & 0xFF;  
    	 	String hv = Integer.toHexString(v);  
    	 	if (hv.length()<2) {
    	 		stringBuilder.append(0);
    	 	}
    	 	stringBuilder.append(hv);  
    	 } 
    	 return stringBuilder.toString();
   	  }
	 
	
	 public static short bytesToShort(byte b0, byte b1) {
	        // Little-endian: b0 is the low byte and b1 the high, so 0x34 and 0x12 give 0x1234;
	        // masking b0 keeps its sign bits out of the high byte.
	        return (short) (( b1 << 8) | b0 & 0xff);
	 }
	 
	 public static void reserved(String[] args) {
 	}
	 
	public static void smoothSamples(short[] sample, int offset, int count) {

		 if(isFilter) {
	        // count acts as an end index, not a length. Each sample becomes the mean of itself and
	        // its still-unchanged right neighbour, so 10 and 20 give 15; the shift rounds down, so
	        // -3 and 0 give -2.
	        for (int i = offset; i < count - 1; ++i) {
	            sample[i] = (short) ((sample[i] + sample[i + 1]) >> 1);
	        }
		 }
	 }
	 //长度大于2且第1字节与传入值相等时返回true
	public static boolean hasTypeByte(byte ext_type,byte[] data) {
		if(data!=null&&data.length>2) {
			// Pairs with buildFrame, which stores the type at index 1; data needs at least three
			// bytes to match.
			return ((ext_type&0xff)==(data[1]&0xff));
		}
		return false;
	}
	public static byte[] hexToBytes(String hexStr)
	{    
		// Two chars make one byte, high digit first, so "1A" gives 0x1A; a trailing odd char is
		// ignored.
		byte[] bytes = new byte[hexStr.length() / 2];
	    for (int i = 0, j = 0; j < bytes.length; j++) {
	        bytes[j] = (byte) (ascii2int(hexStr.charAt(i++)) << 4);
	        bytes[j] |= (byte) (ascii2int(hexStr.charAt(i++)));
	   } 
	   return bytes;
	}
	
	
	public static byte[] asciiHexToBytes(byte[] bytes) {
		int length = bytes.length;
		byte[] result = null;
		if (length % 2 == 0) {
			result = new byte[length / 2];
		}else{
			throw new IllegalArgumentException("长度不是偶数") ; 
		}
		for (int i=0; i<bytes.length; i++) {
			if(i%2 == 0){
				// Each pair is parsed in base 16, so a non-hex pair throws NumberFormatException.
				String hexStr = new String(bytes,i,2);
				int int2 = Integer.parseInt(hexStr,16);
				result[i/2] = (byte) int2;
			}
		}
		return result;
	}
	
	public static byte[] buildFrame(byte[] data, int length, byte ext_type) {
		// The frame is 0xFF, then the type, then length bytes copied from data.
		byte[] OutData = new byte[2 + length];
		OutData[0] = (byte)0xFF;
		OutData[1] = ext_type;
		System.arraycopy(data, 0, OutData, 2, length);
		return OutData;
	}
	public static int getDataLength(byte[] precmd) {
		if (precmd != null&&precmd.length>4) {
			// Reads bytes 3, 2 and 1 in that order as one hex number, which treats bytes 1 to 3 as
			// a little-endian 24-bit length: 05 01 00 gives 0x000105, which is 261. Arrays of 4
			// bytes or fewer give 0.
			String s = ByteUtil.toHexRange(precmd, 3, 1)+
					ByteUtil.toHexRange(precmd, 2, 1)+
					ByteUtil.toHexRange(precmd, 1, 1);
			return Integer.parseInt(s, 16);
		}
		return 0;
	}
	/**
	 * 校验数据末尾两字节的CRC
	 */
	public static boolean verifyCrc(byte[] data, int length) {
		boolean result = false;
		if (data != null&&data.length>=2&&length>=2) {
			if (length>data.length) {
				return result;
			}
			int crc = 0xFFFF;
			int val;
			// Uses the same CRC steps as appendCrc, starting from 0xFFFF, over all but the last
			// two bytes; each step keeps crc within 16 bits.
			for (int i = 0; i < length - 2; i++) {
				val = crc & 0xFF;
				val ^= data[i] & 0xff;
				int tmp = ((val ^ (val << 4)) & 0xff);
				int b = (tmp << 8) ^ (tmp << 3) ^ (tmp >> 4);
				crc = (crc >> 8) ^ b;
			}
			java.lang.Short crcT1 = (short) (byte) (crc & 0xff);
			java.lang.Short crcT2 = (short) (byte) (crc >> 8);
			// The stored CRC must be low byte first, the layout appendCrc writes, so verifyCrc on
			// the n + 2 bytes returned by appendCrc(d, n) is true.
			java.lang.Short crcT3=(short) (byte) (data[length - 2] & 0xff);
			java.lang.Short crcT4=(short) (byte) (data[length - 1] & 0xff);
			boolean result1=crcT1.shortValue()==crcT3.shortValue();
			boolean result2=crcT2.shortValue()==crcT4.shortValue();
			result=result1&&result2;
		}
		return result;
	}
	/**
	 * 计算CRC并附加到数据末尾
	 * @param origUsbData :buff
	 * @param origLength  :length
	 * @return 附加CRC后的数据，参数无效时返回null
	 */
	public static byte[]  appendCrc(byte[] origUsbData, int origLength) {
		byte[] usbData = null;
		// Null data, a length below 1 or a length beyond the array gives null.
		if (origUsbData != null && origLength<=origUsbData.length && origLength>=1) {
			int crc = 0xFFFF;
			for (int i = 0; i < origLength; i++) {
				int val = crc & 0xFF;
				val ^= origUsbData[i] & 0xFF;
				int tmp = ((val ^ (val << 4)) & 0xFF);
				val = (tmp << 8) ^ (tmp << 3) ^ (tmp >> 4);
				crc = (crc >> 8) ^ val;
			}
			int length = origLength;
			usbData = new byte[length + 2];
			System.arraycopy(origUsbData, 0, usbData, 0, length);
			// The CRC is appended low byte first.
			usbData[length] = (byte) (crc & 0xFF);
			usbData[length + 1] = (byte) (crc >> 8 & 0xFF);
		}
		return usbData;
	}
	
    
    
}
