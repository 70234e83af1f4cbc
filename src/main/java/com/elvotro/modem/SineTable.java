/*
 * Builds fixed sine lookup tables once, at class load: sineTable holds sin(i*STEP), while
 * shortTable and byteTable hold those values scaled by amplitude and by Byte.MAX_VALUE, and
 * phaseToIndex turns a radian phase into an index into them.
 */
package com.elvotro.modem;

/**
 * 
 * Precomputed sine tables
 *
 */
public class SineTable {
	public static final double TWO_PI = Math.PI * 2.0;
	public static int amplitude = Short.MAX_VALUE;
	public static final int BYTE_AMPLITUDE = Byte.MAX_VALUE;
	
	private static final int TABLE_SIZE = 3000;
	private static final double STEP = 0.0020943951023931952;
	private static final double INDEX_PER_RAD = 477.46482927568604;

	public static final double[] sineTable = new double[TABLE_SIZE];
	public static final short[] shortTable = new short[TABLE_SIZE];
	public static final byte[] byteTable = new byte[TABLE_SIZE];

	static {
		for (int i = 0; i < TABLE_SIZE; i++) {
			sineTable[i] = Math.sin(i * STEP);
			shortTable[i] = (short) (sineTable[i] * amplitude);
			byteTable[i] = (byte) (sineTable[i] * BYTE_AMPLITUDE);
		}
	}

	/**
	 * Rescales only shortTable; byteTable keeps the scaling it got at class load.
	 */
	public static void setAmplitude(int amp) {
		for (int i = 0; i < TABLE_SIZE; i++) {
			amplitude = amp;
			shortTable[i] = (short) (sineTable[i] * amplitude);
		}
	}

	// assumes phase always positive (no reason for negative phase)
	public static int phaseToIndex(double phase) {
		int ii;
		// Takes off at most one full turn; the int cast then drops the fractional index.
		if (phase >= TWO_PI)
			phase -= TWO_PI;
		ii = (int)(INDEX_PER_RAD * phase);
		return ii;
	}
}
