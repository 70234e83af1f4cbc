/*
 * Base for a two-way audio link that holds recording and playback state and leaves the device work
 * to subclasses. beginRecording and beginPlayback refuse a second start while their flag is set.
 * endRecording and endPlayback clear the flag, then call the subclass stop method and onClosed,
 * all under that same flag object as lock. Recorded bytes reach callers through DataListener.
 */
package com.elvotro.audio;

import com.elvotro.modem.FskCodeParams;
import com.elvotro.prefs.Logger;

import java.io.IOException;

/**
 * 音频收发通道
 */
public abstract class AudioChannel {
	static Logger LOG = Logger.getInstance(AudioChannel.class);
	/**
	 * A mutable holder lets one fixed object serve as the lock while its value changes.
	 */
	protected static class Flag {
		public boolean on = false;
	}

	protected Flag recordRunning = new Flag();
	protected Flag playRunning = new Flag();
	protected Flag captureEnabled = new Flag();
	protected DataListener listener = null;
	protected FskCodeParams inputChannel = null;
	protected FskCodeParams outputChannel = null;
	protected boolean threadDone = false;

	public AudioChannel(FskCodeParams inputChannel,
			FskCodeParams outputChannel) {
		this.inputChannel = inputChannel;
		this.outputChannel = outputChannel;

	}

	public boolean beginRecording(Boolean enableBoost) {
		synchronized (recordRunning) {
			if (recordRunning.on)
				return false;

			// Set before startRecording because the subclass recording thread loops only while
			// this flag is on.
			recordRunning.on = true;
			startRecording(enableBoost);
		}
		return true;
	}
	
	/**
	 * 录音线程是否结束
	 */
	public boolean isThreadDone(){
		// Set by the subclass recording thread once it has released the recorder.
		return this.threadDone;
	}

	public boolean beginPlayback(Boolean enableBoost) {
		synchronized (playRunning) {
			if (playRunning.on)
				return false;

			startPlayback(enableBoost);
			playRunning.on = true;
		}
		return true;
	}

	public void endRecording() {
		synchronized (recordRunning) {
			if (recordRunning.on) {
				recordRunning.on = false;
				stopRecording();
				onClosed();
			}
		}
	}
	
	public void setCaptureEnabled(boolean isEnabled) {
		synchronized (captureEnabled) {
			captureEnabled.on = isEnabled;
		}
	}

	public void endPlayback() {
		synchronized (playRunning) {
			if (playRunning.on) {
				playRunning.on = false;
				stopPlayback();
				onClosed();
			}
		}
	}

	public boolean isRecording() {
		return recordRunning.on;
	}

	public boolean isPlaying() {
		return playRunning.on;
	}

	/**
	 * Changes only the flag, without taking the lock and without starting or stopping any device.
	 */
	public void setRecording(boolean on) {
		recordRunning.on = on;
	}

	public void setPlaying(boolean on) {
		playRunning.on = on;
	}

	protected abstract void stopRecording();

	protected abstract void startRecording(Boolean enableBoost);

	public abstract void play(byte[] toSend, int packetLen) throws IOException;

	protected abstract void stopPlayback();

	protected abstract void startPlayback(Boolean enableBoost);

	protected abstract void onClosed();

	public void setListener(DataListener listener) {
		this.listener = listener;
	}

	public FskCodeParams getInputChannel() {
		return this.inputChannel;
	}

	public FskCodeParams getOutputChannel() {
		return this.outputChannel;
	}

	public interface DataListener {
		/**
		 * 返回录到的字节数组
		 */
		void onData(byte[] buffer);
	}

}
