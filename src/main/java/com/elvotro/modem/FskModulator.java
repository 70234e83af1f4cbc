package com.elvotro.modem;

import com.elvotro.fsk.decode.HexUtil;
import com.elvotro.prefs.Logger;
import java.util.ArrayList;

public class FskModulator {
	public static final int BIT_ZERO = 0;
	public static final int BIT_ONE  = 1;
	
	/**
	 * These settings belong to each modulator and hold the rates and frequencies it was
	 * configured with.
	 */
	private double lastAngle;
	private int sampleRate = 16000;
	private int baudRate = 1200;
	private int markFreq = 1200;
	private int spaceFreq = 2200;
	
	Logger log = Logger.getInstance(FskModulator.class);
	
	private FskCodeParams source = null;
	private boolean framed = false;
	private byte lastLevel = 0;
	private double fraction = 0;
	private double phase = 0;
	private int sampleCount = 0;
	private double savedFraction = 0;
	private double savedPhase = 0;
	
	ArrayList<short[]> samples = new ArrayList<short[]>();

    private int minPreamble = 80;
	private int trailerCount = minPreamble;
	private int preambleCount;
	private int stopCount;
	private int pad = 0;

	/**
	 * Sets the internal values of the modulator based on the characteristics
	 * of the waveform passed in.
	 * @param params FskCodeParams 
	 * @param addFrame whether to add the protocol header and checksum
	 * @param preamble preamble duration used to compute the preamble count
	 */
	public FskModulator(FskCodeParams params, boolean addFrame, int preamble) {
		this.source = params;
		this.framed = addFrame;

		sampleRate = source.getSampleRate();
		baudRate = source.getBaudRate();
		markFreq = source.getMarkFreq();
		spaceFreq = source.getSpaceFreq();
		// Stop bits cover about 50 ms in groups of three bits, e.g. 1200 baud gives 20 groups, 60
		// mark bits.
		stopCount = (baudRate * 50) / 3000;
		// Each preamble count emits two bits, so preamble/2000 of the baud rate covers preamble
		// ms, e.g. 1200 baud and 200 ms gives 120, at least 80.
		if (((baudRate * preamble) / 2000) < minPreamble) {
			preambleCount = minPreamble;
		}
		else {
			preambleCount = (preamble * baudRate) / 2000;
		}
	}
	
	public void configure(FskCodeParams params, int preamble) {
		this.source = params;
		sampleRate = source.getSampleRate();
		baudRate = source.getBaudRate();
		markFreq = source.getMarkFreq();
		spaceFreq = source.getSpaceFreq();
		stopCount = (baudRate * 50) / 3000;
		if (((baudRate * preamble) / 2000) < minPreamble) {
			preambleCount = minPreamble;
		}
		else {
			preambleCount = (preamble * baudRate) / 2000;
		}
	}

	int xorChecksum(byte[] payload, int offset, int count) {
			int sum = 0;
			for (int i = offset; i < offset + count; i++) {
				sum ^= payload[i];
			}
			return sum;
	}

	/**
	 * Adds the protocol header and checksum
	 * @param source data to be framed
	 * @param offset starting offset in source
	 * @param length number of bytes to frame
	 * @return modified byte array with header and checksum included
	 */
	private byte[] frame(byte[] source, int offset, int length) {
			// Frame layout: 'M', 2-byte big-endian payload length, payload, XOR checksum, so a
			// 5-byte payload gives 9 bytes with length 5.
			byte[] target = new byte[length + 3 + 1];
			System.arraycopy(source, offset, target, 3, length);
	
			target[0] = 'M'; 
			int payloadLength = target.length - 4;
			target[1] = (byte) (payloadLength / 256);
			target[2] = (byte) (payloadLength % 256);
			target[target.length-1] = (byte) xorChecksum(target, 0, target.length-1);
			return target;
	}
	
	/**
	 * Creates PCM data for the preamble and trailer tones.
	 * 
	 * @return byte array of properly modulated byte data
	 */
	public byte[] toPcm() {
		byte[] data;
		int index = 0;
		sampleCount = 0;
		samples.clear();

		short[] sample;
		
		if (preambleCount != 0) {
			for (int i = 0; i < preambleCount; i++) {
				sample = generateTone(0);
				samples.add(sample);

				sample = generateTone(1);
	    		samples.add(sample);
			}
		}
		
		if (trailerCount != 0) {
			for (int i = 0; i < trailerCount; i++) {
				sample = generateTone(1);
				samples.add(sample);
			}
		}
		
		data = new byte[sampleCount*2];

		for(int j=0; j < samples.size(); j++) {
			for (int k=0; k < samples.get(j).length; k++) {
				// Samples are written as 16-bit little-endian PCM.
				data[index*2] = (byte) samples.get(j)[k];
				data[index*2+1] = (byte) (samples.get(j)[k] >> 8);
				index++;
			}
		}

		savedFraction = fraction;
		savedPhase = phase;
		return data;
	}

	/**
	 * Encodes a data sample contained in a byte array which may be a buffer larger than actual data
	 * @param bytes array of bytes to be modulated to PCM data
	 * @param offset starting to modulate to PCM data
	 * @param count of bytes to be modulated to PCM data
	 * @return Packet containing the PCM (Pulse Code Modulated) data
	 */
	public Packet encodeRange(byte[] bytes, int offset, int count) {
		int offsetIn=0;
		byte[] frame;
		byte[] targetFrame;
		int index = 0;

		short[] sample;
		Packet packet;
		
		if (framed) {
			frame = new byte[(count+3)+1];
			//create frame byte array
			targetFrame = frame(bytes, offset, count);
			// Eight zero bytes are appended after the frame and modulated like data.
			frame = new byte[targetFrame.length+8];
			System.arraycopy(targetFrame, offsetIn, frame, 0, targetFrame.length);
		} else {
			frame = new byte[count+8];
			System.arraycopy(bytes, offset, frame, 0, count);
		}
		
		log.debug("_______________________ send fsk:" + HexUtil.toHexString(frame, 0, frame.length));
		
		sampleCount = 0;
		samples.clear();
		fraction = savedFraction;
		phase = savedPhase;
		
		if (frame.length != 0) {
			// Each byte is sent as UART-style 10 bits: a space start bit, 8 data bits LSB first,
			// and a mark stop bit.
			for (int i = 0; i < frame.length; i++) {
				sample = generateTone(0);
				samples.add(sample);

				for (int j = 0; j < 8; j++) {
					if( (((frame[i] >> j)&1) == 1)){
						sample = generateTone(1);
		    			samples.add(sample);
					}
					else {
						sample = generateTone(0);
		    			samples.add(sample);
					}
				}				

				sample = generateTone(1);
    			samples.add(sample);
    			
			}
		}
		
		for (int i = 0; i < stopCount; i++) {
			sample = generateTone(1);
			samples.add(sample);
			sample = generateTone(1);
			samples.add(sample);
			sample = generateTone(1);
			samples.add(sample);
		}
		
		//translate to byte array
		byte[] playableBuffer = new byte[sampleCount*2];

		for(int j=0; j < samples.size(); j++) {
			for (int k=0; k < samples.get(j).length; k++) {
				playableBuffer[index*2] = (byte) samples.get(j)[k];
				playableBuffer[index*2+1] = (byte) (samples.get(j)[k] >> 8);
				index++;
			}
		}

		//create a packet from the byte[] generated and return it
		packet = new Packet();
		packet.data = playableBuffer;
		packet.length = sampleCount*2;
		return packet;
	}

	/**
	 * dynamically generates the samples of one bit period at the required frequency
	 * @param value 1 for the mark frequency, anything else for the space frequency
	 * @return the samples of one bit period of mark or space frequency
	 */
	public short[] generateTone(int value) {
		double accumulator = 0;
		int fill;
		
		short[] sample;
		
		accumulator = fraction;	//this reserves an empty sample
		fraction += sampleRate * 1.0 / baudRate;
		fill = (int) fraction;
		fraction = fraction - fill;
		sample = new short[fill];
		sampleCount += fill;

		int freq = spaceFreq;
		if(value == 1){
			freq = markFreq;
		}

		for(int k=0; k< fill;k++){
			// The first sample is moved back by the fraction carried from the last bit, so the
			// phase matches the true bit edge.
			phase += 2.0 * Math.PI * freq * (1.0 - accumulator) / sampleRate;
			accumulator = 0.0; //reset at this point
			double amp = Math.sin(phase) * 32760.0;
			sample[k] = (short)amp;
		}
		phase += 2.0 * Math.PI * freq * fraction / sampleRate;

		return sample;
	}

	/**
	 * Modulates the whole byte array
	 * @param bytes data to be modulated
	 * @return Packet containing the PCM data
	 */
	public Packet encode(byte[] bytes) {
		return encodeRange(bytes, 0, bytes.length);
	}
}
