/*
 * Turns bytes into a mono 16-bit PCM square-wave signal at 44100 Hz and plays it on the music
 * stream through an AudioTrack. start() builds four 10-sample wave segments, creates the
 * stream-mode track and re-registers a HeadsetPlugReceiver. send() wraps data in a framed packet
 * and encodes each byte as nine segments with even parity. It brackets the bytes with clock-only
 * preamble and trailer runs, then writes the whole frame at once. The encoder shares static state:
 * deviceBuffer with its fill index, and phaseToggle, which records the level the last segment
 * ended on so the next segment starts with a transition. start() must run before the other calls,
 * since they use audioTrack and the wave tables.
 */
package com.mf.mpos.audio;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.mf.mpos.util.ByteUtils2;

public class AudioSwipeSender {
	
	public static final int MAX_SAMPLE = 32767;
	public static final int MIN_SAMPLE = -32768;
	public static final int BIT_ZERO_MARK = 0x55;
	public static final int BIT_ONE_MARK = 0xAA;
	public static final int BYTE_MAX = 0xFF;
	public static final int SILENCE = 0;

	private static final String TAG = "mf.audio.track";

	public static AudioTrack audioTrack = null;
	
	private static int sampleRate;
	private static int minBufferSize;
	
	/**
	 * Wave tables of percicle samples each, filled in start(): A is low then high, B is high then
	 * low, C is all low and D is all high.
	 */
	private static short[] wavePhaseA = null;
	private static short[] wavePhaseB = null;
	private static short[] wavePhaseC = null;
	private static short[] wavePhaseD = null;


	/**
	 * Holds one whole frame of samples before a single write; 135000 samples fit 13500 ten-sample
	 * segments, and copyToBuffer throws ArrayIndexOutOfBoundsException past that.
	 */
	private static short[] deviceBuffer = null;
	private static int deviceBufferIndex;	
	/**
	 * 1 when the last written segment ended high, 0 when it ended low; start() sets it to 1.
	 */
	private static int phaseToggle;

	public static HeadsetPlugReceiver headsetReceiver;

	/**
	 * Both counts below are in bit-one segments of 10 samples, so the default 300 is 3000 samples,
	 * about 68 ms at 44100 Hz.
	 */
	public static int preambleCount = 300; // 帧头同步时钟周期
	public static int trailerCount = 100; // 帧尾同步时钟周期
	public static int volumePercent = 100; // 音量百分比
	public static int chunkSize = 0; //分片发送大小，0 表示不分片
	public static int autoPowerOn = 0; //自动开机

	static Context context;
	public static void start(Context appContext)  {

		phaseToggle = 1;

		deviceBuffer = new short[135000]; sampleRate = 44100;

		// 44100 / 4410 = 10 samples per bit segment, which gives 4410 bits per second, with halves
		// of 5 samples.
		final int percicle = sampleRate / 4410;

		wavePhaseA = new short[percicle];     //取样点
		wavePhaseB = new short[percicle];
		wavePhaseC = new short[percicle];
		wavePhaseD = new short[percicle];

		int i;
		for (i = 0; i < percicle; i++) {
			if (i < percicle / 2) {        //下半周期
				wavePhaseA[i] = MIN_SAMPLE;
				wavePhaseC[i] = MIN_SAMPLE;

				wavePhaseB[i] = MAX_SAMPLE;
				wavePhaseD[i] = MAX_SAMPLE;
			} else {                        //上半周期
				wavePhaseA[i] = MAX_SAMPLE;
				wavePhaseC[i] = MIN_SAMPLE;

				wavePhaseB[i] = MIN_SAMPLE;
				wavePhaseD[i] = MAX_SAMPLE;
				  
			}
		}
		// In MODE_STREAM with only the minimum buffer, a write larger than this blocks until
		// playback drains it.
		minBufferSize = AudioTrack.getMinBufferSize(sampleRate,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);

		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
				minBufferSize, AudioTrack.MODE_STREAM);

		audioTrack.setPlaybackPositionUpdateListener(
                    new AudioTrack.OnPlaybackPositionUpdateListener() {
                        public void onMarkerReached(AudioTrack track) {
							markerReached = true;
                        }

                        public void onPeriodicNotification(AudioTrack track) {
                        }
                    });
		context = appContext;
		if (context != null) {
			 // Registration runs on the UI thread when an Activity is given; unregistering first
			 // keeps a repeated start() from leaving two receivers registered.
			 if (appContext instanceof Activity) {
				 ((Activity) appContext).runOnUiThread(new Runnable() {
					 @Override
					 public void run() {
						 unregisterHeadsetReceiver();
						 registerHeadsetReceiver();

					 }
				 });
			 } else {
				 unregisterHeadsetReceiver();
				 registerHeadsetReceiver();
			 }
		}

	}

	/**
	 * Unregister errors are printed and ignored and the field is cleared either way, so a call
	 * with no receiver only clears the field.
	 */
	static void unregisterHeadsetReceiver(){
		if (headsetReceiver != null){
			try {
				context.unregisterReceiver(headsetReceiver);
			} catch (Exception e) {
                e.printStackTrace();
            }
		}
		headsetReceiver = null;

	}

	/**
	 * powerOnSequence() refuses to play unless the receiver created here exists and reports
	 * connected.
	 */
	static void registerHeadsetReceiver(){
		try {
			AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
			headsetReceiver = new HeadsetPlugReceiver(audioManager);
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.HEADSET_PLUG");
			context.registerReceiver(headsetReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isPowerOn(){
		return powerOn;
	}
	
	/**
	 * Only unregisters the headset receiver, on the UI thread when the stored context is an
	 * Activity.
	 */
	public static void stop() {
		if (context != null) {
			 if (context instanceof Activity) {
				 ((Activity) context).runOnUiThread(new Runnable() {
					 @Override
					 public void run() {
						 unregisterHeadsetReceiver();
					 }
				 });
			 } else {
				 unregisterHeadsetReceiver();
			 }
		}
	}
	
	private static void release() {

	}

	public static void setMaxVolume(){
		audioTrack.setStereoVolume(1,1);
	}
	
	/**
	 * Each segment is a bit 1, so the run is a steady clock pattern with two transitions per
	 * segment.
	 */
	private static void writeHalfCycles(int halfCycles) {
 		for(int i=0;i<halfCycles;i++){
				writeBit(1);
 		}
	}

	/**
	 * Appends length samples to deviceBuffer at deviceBufferIndex, advancing the index, and
	 * returns length.
	 */
	private static int copyToBuffer(short[] buffer, int offset, int length) {
		for (int i = 0; i < length; i++) {
			deviceBuffer[deviceBufferIndex] = buffer[i];
			deviceBufferIndex++;
		}
		return length;
	}
	/**
	 * Hands the whole buffered frame to the track in one call and resets the index; in stream mode
	 * write() blocks until all samples are queued.
	 */
	private static void flushBuffer() {
			int n = audioTrack.write(deviceBuffer, 0, deviceBufferIndex);
			 Log.d(TAG, "writeDev devBuffIndex=" + deviceBufferIndex + " n="
						+ n );    
			deviceBufferIndex = 0;
	}
	/**
	 * Bit 1 has a transition at the segment start and another mid-segment. From low (toggle 0) it
	 * writes B, high then low, ending low. From high it writes A, low then high, ending high, so
	 * the toggle keeps its value.
	 */
	private static void writeWaveA() {
		if(phaseToggle == 0){
			copyToBuffer(wavePhaseB, 0, wavePhaseB.length);
			phaseToggle = 0;
		}else{
			copyToBuffer(wavePhaseA, 0, wavePhaseA.length);
			phaseToggle = 1;
		}
	}

	/**
	 * Bit 0 has only the transition at the segment start. From low it writes D, all high, and sets
	 * the toggle to 1; from high it writes C, all low, and sets it to 0.
	 */
	private static void writeWaveB() {
		if(phaseToggle == 0){
			copyToBuffer(wavePhaseD, 0, wavePhaseD.length);
			phaseToggle = 1;
		}else{
			copyToBuffer(wavePhaseC, 0, wavePhaseC.length);
			phaseToggle = 0;
		}
	}

	
	private static void writeBit(int value) {
		if (value == 1) {
			writeWaveA();
		} else if (value == 0) {
			writeWaveB();
		}
	}

	/**
	 * Bits go out least-significant first. When calOddEven is set, a parity bit follows that makes
	 * the count of ones even: 0x07 has three ones, so parity 1 follows. Returns the number of ones
	 * among the eight data bits.
	 */
	private static int writeByte(byte value, boolean calOddEven) {
		String strByte = "";
		int oddEven = 0;
		for (int i = 0; i < 8; i++) {
			int bit = ((value >> i) & 0x01);
 			writeBit(bit);
			 
			oddEven += bit;
			strByte = bit + strByte;
			 
		}
 
		if (calOddEven) {
			if (oddEven % 2 == 0) { // 偶数个1 校验位设置为0
				writeBit(0);
				strByte = "0" + strByte;
			} else { // 校验位设置为1
				writeBit(1);
				strByte = "1" + strByte;
			}
		}
		
		return oddEven;

	}

	/**
	 * With the default counts, a packet of n bytes takes 400 + 9n segments, so packets of up to
	 * 1455 bytes fit the 13500-segment buffer.
	 */
	private static void writeFrame(byte[] frame) {
		deviceBufferIndex = 0;
		writeHalfCycles(preambleCount);

		for (int i = 0; i < frame.length; i++) {
			
			if (i > 0 && i < frame.length - 1) {
 			  	writeByte(frame[i], true);
			} else { // 首字节与尾字节
				writeByte(frame[i], true);
			}
		}
  
		writeHalfCycles(trailerCount);

		// play() must come before flushBuffer(), because the write is larger than the track buffer
		// and would block on a stopped track. A later stop() on a streaming track lets the written
		// audio finish playing.
		audioTrack.play();
 		flushBuffer();
		audioTrack.stop();
 
  
	}
	

	 
	
	 
	
	static boolean markerReached;
	 
 

	/**
	 * Plays one fixed byte as eight segments, with no parity bit, preamble or trailer.
	 */
	public static void playPowerOnTone(){
		
		audioTrack.play();
		for (int i = 0; i < 1; i++) {
			writeByte((byte) -125, false);
		}
		
 		flushBuffer();
		audioTrack.stop();
 		 
	}
	
 
	/**
	 * 设备开机
	 */

	public static boolean powerOn = false;
	/**
	 * A percent in 11..100 scales the target, e.g. 15 at 60% gives 9; any other percent targets
	 * the maximum.
	 */
	static void adjustVolume(){
		AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int targetVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		if (volumePercent > 10 && volumePercent <= 100) {
			targetVolume = targetVolume * volumePercent / 100;
		}

		if (Math.abs(currentVolume - targetVolume) > 0) {
			audioManager.setStreamVolume(
					AudioManager.STREAM_MUSIC,
					targetVolume,
					0);
			Log.w(TAG, "audioManager.setStreamVolume " + targetVolume);
		}

		// Re-reads the volume; if the system did not apply the target, it raises the volume three
		// steps with the volume UI shown.
		int changedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (Math.abs(changedVolume - targetVolume) > 0) {
			audioManager.adjustStreamVolume(
					AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI);
			audioManager.adjustStreamVolume(
					AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI);
			audioManager.adjustStreamVolume(
					AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI);
			Log.w(TAG, "audioManager.adjustStreamVolume ");
		}
	}
	/**
	 * Without a registered receiver reporting a connected headset, it clears powerOn and returns
	 * false without sound. Otherwise it sets the volume and plays 1000 alternating 0/1 pairs: 2000
	 * segments, or 20000 samples, about 0.45 s.
	 */
	public static boolean powerOnSequence() {

		if (headsetReceiver == null || !headsetReceiver.connected) {
			powerOn = false;
			return false;
		}

		adjustVolume();

		audioTrack.play();

			for (int i = 0; i < 1000; i++) {

				writeBit(0);
				writeBit(1);
			}

		flushBuffer();
		audioTrack.stop();
		Log.w(TAG, "powerOnPlay ");
		powerOn = true;
		return powerOn;

	}

	/**
	 * Blocks the calling thread for the whole playback; with autoPowerOn set to 1 the power-on
	 * sequence plays first and its result is not checked.
	 */
	public static void send(byte[] data) {
		if (autoPowerOn == 1) {
			powerOnSequence();
		}

		if (chunkSize == 0){
			final byte[] packet = buildPacket(data);
			writeFrame(packet);
		}else {
			// Each chunk is framed as its own packet: 25 bytes with chunkSize 10 go out as 10, 10
			// and 5, with ByteUtils2.sleep(100) after every chunk, the last included.
			int i = 0;
			while(data.length > i){

			 	byte[] chunk = new byte[data.length - i > chunkSize ? chunkSize : data.length - i];

				System.arraycopy(data, i, chunk, 0 ,chunk.length);

				final byte[] chunkpacket = buildPacket(chunk);
				writeFrame(chunkpacket);

				i += chunk.length;

				ByteUtils2.sleep(100);
			}


		}
		AudioState.busy = false;
 	}


	 /**
	  * The packet is the data plus five bytes: 0xAA, a byte with the upper length bits plus state
	  * shifted into bits 6 and 7, the low length byte, the data, an XOR checksum and 0xFF.
	  */
	 private static byte[] buildPacket(byte[] data) {
		 byte[] packet;

		 int packetLen = data.length;
		 int len ;
		 int state = AudioState.getState();

		 packet = new byte[packetLen + 5];

		 len = packetLen;

		 packet[0] = (byte) 0xAA;
		 // Example: 300 data bytes (0x012C) with state 1 give 0x01 + 0x40 = 0x41 here and 0x2C in
		 // the next byte; lengths of 16384 or more reach into the state bits.
		 packet[1] = (byte) ((len >> 8) + (state << 6)); //长度高位与状态
		 packet[2] = (byte) len; //长度低位

		 System.arraycopy(data, 0, packet, 3, packetLen);

		 byte checksum = 0;

		 // 从索引1开始到数据末尾计算异或校验
		 for (int i = 1; i < packet.length - 2 ; i++) {
			 // The XOR covers indices 1 to packetLen + 2, so it spans the two length bytes and the
			 // data but not the 0xAA start byte.
			 checksum ^= packet[i];
		 }

		 // 校验位放在数据之后
		 packet[packetLen + 3] = checksum;
		 packet[packetLen + 4] = (byte) 0xFF; //结束字节
		 return packet;
	 }

 
}
