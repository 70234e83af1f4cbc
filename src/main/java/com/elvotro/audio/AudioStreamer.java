/*
 * Moves modem audio as 16-bit mono PCM: a background thread captures from the microphone and hands
 * each filled buffer to the listener, and play() sends packets through a streaming AudioTrack. For
 * recording, the enableBoost argument picks a continuous capture loop or a gated one that pauses
 * and resumes on captureEnabled. With the lastreading setting "1", capture starts off and play()
 * turns it on after queuing a packet, so listening follows sending.
 */
package com.elvotro.audio;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.BassBoost;

import com.elvotro.database.PhoneParameterLite;
import com.elvotro.modem.FskCodeParams;
import com.elvotro.prefs.Logger;

import java.io.IOException;

@SuppressLint("NewApi")
public class AudioStreamer extends AudioChannel {
	static Logger LOG2 = Logger.getInstance(AudioStreamer.class);
	private static final int FRAME_MS = 360;
	private static final byte[] PAD_BUFFER = new byte[49152];
	private Thread recordThread = null;
	private AudioRecord audioRecord = null;
	private AudioTrack audioTrack = null;
	private int trackBufferSize = 0;
	private int channelCount = 1;
	private int bitsPerSample = 16;
	private int recordBufferSize = 0;
	private boolean bassBoostEnabled = false;
	private byte[] recordBuffer;
	private int frameSize;
	BassBoost bassBoost;
	int audioSource = MediaRecorder.AudioSource.MIC;
	/**
	 * Field initializers run after super() has stored the channels, so their sample rates can be
	 * read here.
	 */
	int sampleRate = inputChannel.getSampleRate();
	int playSampleRate = outputChannel.getSampleRate();
	int playChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	int recordChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private final byte[] silenceTail = new byte[48];
	private PhoneParameterLite settings;
	private boolean monitorEnabled;

	public AudioStreamer(FskCodeParams inputChannel,
			FskCodeParams outputChannel, PhoneParameterLite settings) {
		super(inputChannel, outputChannel);
		this.settings = settings;
	}

	@Override
	protected void startRecording(Boolean enableBoost) {
		this.monitorEnabled = enableBoost;
		// At 8000 Hz: frameSize = 8000 * 4 * 360 / 16000 = 720, and the buffer is 720 * 2 * 16 / 8
		// = 2880 bytes, raised to the platform minimum when smaller.
		frameSize = sampleRate * 4 * FRAME_MS / 16000;

		recordBufferSize = frameSize * 2 * bitsPerSample * channelCount / 8;

		if (recordBufferSize < AudioRecord.getMinBufferSize(sampleRate,
				recordChannelConfig, audioFormat)) {
			recordBufferSize = AudioRecord.getMinBufferSize(sampleRate,
					recordChannelConfig, audioFormat);

			frameSize = recordBufferSize
					/ (sampleRate * 2 * channelCount / 8);

		}

		inputChannel.setBufferSize(recordBufferSize * 2);

		recordBuffer = new byte[recordBufferSize];
		
		// A recorder left from an earlier session is released first, ignoring its errors.
		try{
			if(audioRecord!=null){
				LOG2.debug("创建之前audioRecorder不为空");
				audioRecord.stop();
				audioRecord.release();
				audioRecord.getState();
				audioRecord=null;
			}
			}catch (Exception e) {
			}
		if(audioRecord==null){
		audioRecord = new AudioRecord(audioSource, sampleRate,recordChannelConfig, audioFormat, recordBufferSize);
		}
		threadDone = false;
		captureEnabled.on = true;
		if(settings.getLastreading().equals("1")){
			captureEnabled.on = false;
		}
		
		final boolean enabled = enableBoost;
		Runnable rr = new Runnable() {

			@Override
			public void run() {
				// Continuous mode: the recorder starts once, and while capture is disabled the
				// loop keeps polling without reading.
				if (enabled) {
					try {
						audioRecord.startRecording();
					} catch (Exception e) {
						LOG2.error("启动录音失败");
						e.printStackTrace();
					}
					while (recordRunning.on) {
						if (captureEnabled.on) {
							int frames = audioRecord.read(recordBuffer, 0,
									recordBuffer.length);

							// The whole buffer is passed on whatever the count; zero and negative
							// error results from read are skipped. setListener must be called
							// before recording starts.
							if (frames > 0)
								listener.onData(recordBuffer);
						}
					}
					
					// threadDone is set on both paths so isThreadDone reports the end even when
					// stop throws.
					try {
						audioRecord.stop();
						audioRecord.release();
						audioRecord.getState();
						audioRecord=null;
						threadDone = true;
					} catch (Exception e) {
						try {
							audioRecord.stop();
						} catch (Exception ex) {
						}
						audioRecord.release();
						e.printStackTrace();
						audioRecord=null;
						threadDone =true;
					}
				}else{
					try {
						while (recordRunning.on) {
							while (captureEnabled.on) {
								if(audioRecord==null){
									audioRecord = new AudioRecord(audioSource,
											sampleRate, recordChannelConfig,
											audioFormat, recordBufferSize);
									}
								if(audioRecord.getRecordingState()==AudioRecord.RECORDSTATE_STOPPED){
									try {
										audioRecord.startRecording();
									} catch (Exception e) {
										LOG2.error("启动录音失败");
										e.printStackTrace();
									}
									}

								int frames = audioRecord.read(recordBuffer, 0,
										recordBuffer.length);

								if (frames > 0)
									listener.onData(recordBuffer);
							}
							audioRecord.stop();
							if(settings.getLastreading().equals("1")){
								audioRecord.release();
								LOG2.debug(" audioRecorder.release() ");
								audioRecord=null;
								threadDone = true;
							}
							// 等待重新开启采集
							while (!captureEnabled.on && recordRunning.on) {
							}
						}
					} catch (Exception e) {
						// Any failure ends the session; called from this thread, stopRecording
						// skips the join.
						e.printStackTrace();
						stopRecording();
						
					}
					try{
					if(audioRecord!=null){
					audioRecord.release();
					LOG2.debug("audioRecorder.getState()"+audioRecord.getState());
					audioRecord.getState();
					
					}
						audioRecord=null;
						threadDone = true;
					
					
					}catch (Exception e) {
						if(audioRecord!=null){
						audioRecord.stop();
						audioRecord.release();
						}
						e.printStackTrace();
						audioRecord=null;
						threadDone =true;
					}
				}

			}
		};
		recordThread = new Thread(rr);
		recordThread.setName("recording thread");
		recordThread.start();
	}

	@Override
	protected void startPlayback(Boolean enableBoost) {
		bassBoostEnabled = enableBoost;
		try {
			trackBufferSize = AudioTrack.getMinBufferSize(playSampleRate,
					playChannelConfig, audioFormat);
			// The track buffer is at least 24576 bytes before doubling, so at least 49152, which
			// holds a fully padded packet; a 4096-byte minimum becomes 49152.
			if (trackBufferSize < (PAD_BUFFER.length / 2)) {
				trackBufferSize = (PAD_BUFFER.length / 2);
			}
			trackBufferSize *= 2;

			try {
				if (audioTrack != null) {
					audioTrack.stop();
					audioTrack.release();
				}
			} catch (Exception e) {
			}

			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
					playSampleRate, playChannelConfig, audioFormat,
					trackBufferSize, AudioTrack.MODE_STREAM);
			if (bassBoostEnabled) {
				try {
					// Strength 1000 is the top of the BassBoost range; if the effect cannot be
					// created, playback goes on without it.
					bassBoost = new BassBoost(0, audioTrack.getAudioSessionId());
					bassBoost.setStrength((short) 1000);
					bassBoost.setEnabled(true);

				} catch (Exception ex) {
				}
			}
			audioTrack.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void stopRecording() {
		// Needs a prior startRecording, since the lock is the recording thread itself. In gated
		// mode capture is turned off so the inner read loop exits.
		synchronized (recordThread) {
			recordRunning.on = false;
			if (monitorEnabled) {
				captureEnabled.on = true;
			} else {
				captureEnabled.on = false;
			}
			recordThread.interrupt();
		}
		// Wait for the recording thread to finish its cleanup before a new session can start.
		if (Thread.currentThread() != recordThread) {
			try {
				recordThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	@Override
	protected void stopPlayback() {
		synchronized (playRunning) {
			playRunning.on = false;
			try {
				if (bassBoostEnabled && bassBoost != null) {
					bassBoost.release();
				}
				if (audioTrack != null) {
					audioTrack.stop();
					audioTrack.release();
					audioTrack = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				
			}
		}

	}

	@Override
	public void play(byte[] toSend, int packetLen) throws IOException {
		if (!playRunning.on)
			throw new IOException("play Audio is closed");
		try {
			// The track is released at the end of every call, so it is rebuilt here each time.
			if (audioTrack == null)
				startPlayback(bassBoostEnabled);
			audioTrack.play();
			audioTrack.write(toSend, 0, packetLen);

			// Packets shorter than 49152 bytes are topped up with zeros to that length.
			if (PAD_BUFFER.length - packetLen > 0) {
				audioTrack.write(PAD_BUFFER, 0, PAD_BUFFER.length - packetLen);
			}
			
			if(settings.getLastreading().equals("1")){
				captureEnabled.on = true;
			}
			audioTrack.flush();
			int Playtime = 70;
			try {
				Playtime += Integer.valueOf(settings.getPlaytime());
			} catch (Exception e) {
				
			}
			// The wait covers only the packet bytes, at two bytes per sample: 8820 bytes at 44100
			// Hz is 100 ms, plus 70 ms and any numeric playtime setting; a non-numeric setting is
			// ignored.
			long wt = packetLen*1000/(playSampleRate * 2);
			wt+=Playtime;
			Thread.sleep(wt);
			audioTrack.write(silenceTail, 0, silenceTail.length);
			audioTrack.flush();
			Thread.sleep(10);
			audioTrack.stop();
			audioTrack.release();
			audioTrack = null;
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	@Override
	protected void onClosed() {

	}

}
