/*
 * Modulates bytes or raw bits into audio and plays it on the AudioChannel. The constructor claims
 * playback and creates either an F2F or an FSK modulator according to the output channel's type,
 * and every later encode uses that same choice. write(int) collects bytes in a 1024-byte buffer,
 * and writeBits collects bits in a BitSet. flush encodes each kind separately, prefixes the header
 * built by configure or encodeHeader, and hands the audio to deliver. deliver plays it and copies
 * it to the WAV recorder and an OutputListener, and all buffering and flushing happens under
 * writeLock.
 */
package com.elvotro.fsk;

import android.os.Environment;

import com.elvotro.audio.AudioChannel;
import com.elvotro.modem.F2fModulator;
import com.elvotro.modem.FskCodeParams;
import com.elvotro.modem.FskModulator;
import com.elvotro.modem.ModulationType;
import com.elvotro.modem.Packet;
import com.elvotro.modem.SineTable;
import com.elvotro.prefs.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.BitSet;

public class FskOutputStream extends OutputStream {
	
    static Logger log = Logger.getInstance(FskOutputStream.class);
    
	/**
	 * Shared by all instances, so only one constructor at a time checks and claims playback.
	 */
	private static Byte constructLock = new Byte((byte)0);
    private AudioChannel audioDevice = null;
	private F2fModulator f2fEncoder = null;
	private FskModulator fskEncoder = null;
	private ByteBuffer buffer = null;
	private byte[] frameBuffer = null;
	private Byte writeLock = new Byte((byte)0);
	FskFileRecorder recorder = null;
    OutputListener listener = null;
	private boolean open = true;
	
	public interface OutputListener
	{
		public void receive(byte[] audio, int size);
	}
	
	/**
	 * Encoded preamble that is put in front of every flushed packet. It stays null until configure
	 * or encodeHeader succeeds, and until then packets go out without it.
	 */
	private byte[] header = null; 
    public FskOutputStream(AudioChannel audioChannel, boolean correlating, boolean u1byteAb,int gain) throws FskOutputStream.StreamOpenException
	{
    	synchronized(constructLock)
    	{
	        audioDevice = audioChannel;
	        
	        if (audioDevice.isPlaying()) {
	        	throw(new FskOutputStream.StreamOpenException("Play Audio is opened"));
	        }
	        
	        audioDevice.setPlaying(false);
			
			if (!audioDevice.beginPlayback(Boolean.valueOf(u1byteAb))) {
				throw(new FskOutputStream.StreamOpenException("Play Audio device open failed"));
			}  
			// Only one of the two encoders is created, and a channel of any other type leaves both
			// null.
			if (audioDevice.getOutputChannel().getType() == ModulationType.F2FTYPE) {
				f2fEncoder = new F2fModulator(this.audioDevice.getOutputChannel(), correlating,gain);
			} else if (audioDevice.getOutputChannel().getType() == ModulationType.FSKTYPE) {
				fskEncoder = new FskModulator(this.audioDevice.getOutputChannel(), correlating,gain);
			}
			this.buffer = ByteBuffer.allocate(1024);
			// frameBuffer matches the 1024-byte capacity, so a full buffer fits in one copy.
			this.frameBuffer = new byte[this.buffer.limit()]; 
	        
	        
	        recorder = new FskFileRecorder(audioDevice);
	        log.debug("FskOutputStream is inited.....");
    	}
	}
	
	@Override
	public void write(int oneByte)throws IOException  
	{
		if (!open) {
			throw (new IOException("FskOutputStream is close"));
		}
    	synchronized(writeLock)
    	{
			this.buffer.put((byte)oneByte);
			// A full buffer is flushed at once, so each byte packet carries at most 1024 bytes.
			if(this.buffer.position() == this.buffer.limit())
			{
				this.flush();
			}
    		
    	}
	}
	
	public void configure(FskCodeParams codeParams,int gain) {
		if (audioDevice.getOutputChannel().getType() == ModulationType.F2FTYPE) {
			if (f2fEncoder != null) {
				f2fEncoder.configure(codeParams,gain);
			}
		} else if (audioDevice.getOutputChannel().getType() == ModulationType.FSKTYPE) {
			if (fskEncoder != null) {
				fskEncoder.configure(codeParams,gain);
			}
		}
		// The header is rebuilt after configuring so that it reflects the new parameters.
		encodeHeader();
	}
	
	public void encodeHeader() {
		if (audioDevice.getOutputChannel().getType() == ModulationType.F2FTYPE) {
			if (f2fEncoder != null) {
				try {
					header = f2fEncoder.encodeHeader();
				} catch (Exception e) {
					log.debug("f2fEncode encodeHead Exception");
					e.printStackTrace();
				}
			}
		}
		if (audioDevice.getOutputChannel().getType() == ModulationType.FSKTYPE) {
			if (fskEncoder != null) {
				try {
					header = fskEncoder.encodeHeader();
				} catch (Exception e) {
					log.debug("fskEncode encodeHead Exception");
					e.printStackTrace();
				}
			}
		}
	}
	
	BitSet bits = new BitSet(10240);
	int bitCount = 0;
	/**
	 * Appends the low count bits of bitBuffer, least significant first, after the bits already
	 * queued. Nothing is sent until flush; for example, writeBits((byte)0x05, 3) adds 1, 0, 1.
	 */
	public void writeBits(byte bitBuffer, int count) throws IOException //直接传递的是bit数
	{
		if (!open) {
			throw (new IOException("FskOutputStream is close"));
		}
		synchronized(writeLock)
		{
			for(int i= 0; i < count; i++)
			{
			    bits.set(bitCount ++, ((bitBuffer >> i) & 0x1)== 0 ? false : true);
			}
		}
	}
	
	
	
	// 这儿是传输
	@Override
	public void flush() throws IOException {
		if (!open) {
			throw (new IOException("FskOutputStream is close"));
		}
    	synchronized(writeLock)
    	{
	        // position is the number of bytes written since the last flush.
	        int dictionaryLimit = this.buffer.position();
	        if(dictionaryLimit > 0)
	        {
				this.buffer.position(0);
				// The bulk get moves position back to dictionaryLimit, which the encoders then use
				// as the byte count.
				this.buffer.get(frameBuffer, 0, dictionaryLimit);// bytebuffer 
				//取回原始数 留下 this.buffer.position()
				if (this.buffer.position() > 0) {
					Packet out = null;
					if (audioDevice.getOutputChannel().getType() == ModulationType.F2FTYPE) {
						out = f2fEncoder.encode(this.frameBuffer, 0, this.buffer.position());//bytebuffer limit
					} else if (audioDevice.getOutputChannel().getType() == ModulationType.FSKTYPE) {
						out = fskEncoder.encode(this.frameBuffer, 0, this.buffer.position());
					}
					if (header != null) {//有头
						byte[] temp = new byte[header.length + out.length];

						System.arraycopy(header, 0, temp, 0, header.length);
						System.arraycopy(out.data, 0, temp, header.length, out.length);
						this.deliver(temp, temp.length);//传输
					} else {//无头
						this.deliver(out.data, out.length);//传输
					}
				}
		        // Resetting position readies the buffer for the next packet.
		        this.buffer.position(0);//为下一次传输做准备
	        }
	        
			if(this.bitCount>0)
			{
				// Packs the queued bits into bytes, least significant first. For example, the bits
				// 1, 0, 1 give (3+7)/8 = 1 byte with value 0x05.
				byte[] byteBits = new byte[(bitCount+7)/8];
				for(int i= 0; i< byteBits.length; i++)
				{
					for(int j= 0; j < 8; j++)
					{
						byteBits[i] |= bits.get(i*8 + j)? 1<<j:0; 
					}
				}
				// Bit mode goes through the encoder that matches the channel type.
				Packet out = null;
				if (audioDevice.getOutputChannel().getType() == ModulationType.F2FTYPE) {
					out = f2fEncoder.encode(byteBits, 0, byteBits.length);
				} else if (audioDevice.getOutputChannel().getType() == ModulationType.FSKTYPE) {
					out = fskEncoder.encode(byteBits, 0, byteBits.length);
				}

				if (header != null) {
					byte[] temp = new byte[header.length + out.length];

					System.arraycopy(header, 0, temp, 0, header.length);
					System.arraycopy(out.data, 0, temp, header.length, out.length);
					this.deliver(temp, temp.length);
				} else {
					this.deliver(out.data, out.length);//传输
				}
				
				// Only the counter is reset, so the next writeBits fills the BitSet again from
				// index 0.
				this.bitCount = 0;//清空为下一次传输做准备
			}
    	}
	}
	
	/**
	 * Plays the audio first, then records it and notifies the listener. An exception at any step
	 * is printed, and the remaining steps are skipped for this buffer.
	 */
	private void deliver(byte[] buffer, int limit) {
        try {
			audioDevice.play(buffer, limit);
			
			if (recorder.isRecording()) {
				recorder.writeAudio(buffer, limit);
			}
			
			if(listener != null)
			{
				listener.receive(buffer, limit);
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	@Override
    public void close() throws IOException {
		// A second close throws, and writes after close also throw.
		if (!open) {
			throw (new IOException("FskOutputStream is close"));
		}
		open = false;
		if (audioDevice != null) {
			audioDevice.endPlayback();
		}
		  log.debug("FskOutputStream is closeed.....");
    }
    
    public class StreamOpenException extends Exception
    {
        public StreamOpenException(String string)
        {
            super(string);
        }
    }
    /**
     * Changes the amplitude only for 2-byte samples, through the static SineTable, so the change
     * applies to all output that uses that table. Returns false when the stream is closed or for
     * other sample sizes.
     */
    public boolean setGain(int gain)
    {
    	
    	if (!open) {
    		return false;
		}
    	if(this.audioDevice.getOutputChannel().getSampleBytes() == 2)
    	{
    		SineTable.setAmplitude(gain);	
    	}else
    	{
    		return false;
    	}
    	return true;
    }

	public boolean setRecording(boolean recording) {
		return recorder.setRecording(recording);
	}
	
	public boolean isRecording() 
	{
		return recorder.isRecording();
	}
	
	public void recordToFile(String filePath, String fileName) throws IOException 
	{
		String state = Environment.getExternalStorageState();
	    if(state.equals(Environment.MEDIA_MOUNTED))   //判断是否有sd卡
	    {
	    	recorder.openFile(filePath, fileName);
	    	log.debug("有SD卡");
	    } else {
	    	log.debug("没SD卡");
	    }
	}
	
	public void setListener(OutputListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Only the F2F encoder counts frames, so FSK output reports 0.
	 */
	public int getFrameCount()
	{
		int frameCount = 0;
		if(f2fEncoder != null)
		{
			frameCount = f2fEncoder.frameCount;
		}
		return frameCount;
	}
	
	
	
}
