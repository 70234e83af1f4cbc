/*
 * Owns one AudioStreamer built from the transmit and receive parameters, and hands out an
 * FskInputStream and an FskOutputStream on it. The open methods refuse when the device is busy and
 * this socket has no stream of that kind. They return the existing stream while it still holds the
 * device, and otherwise build a new one. close shuts the output stream, then the input stream,
 * waiting for capture to finish before marking the socket closed.
 */
package com.elvotro.fsk;

import com.elvotro.audio.AudioChannel;
import com.elvotro.audio.AudioStreamer;
import com.elvotro.database.PhoneParameterLite;
import com.elvotro.modem.FskCodeParams;
import com.elvotro.modem.ModulationType;
import com.elvotro.prefs.Logger;

import java.io.IOException;

public class FskSocket {

    /**
     * Preset parameter sets for the two modulation types.
     */
    public static final FskCodeParams fskParams = new FskCodeParams(2200, 1200, 8000, 2, 1200,ModulationType.FSKTYPE);
    public static final FskCodeParams f2fParams = new FskCodeParams(2000, 1000, 8000, 2, 1000,ModulationType.F2FTYPE);
    static Logger log = Logger.getInstance(FskSocket.class);
    
    private FskInputStream inputStream = null;
    private FskOutputStream outputStream = null;
    private boolean useFsk = false;
    private AudioChannel audioDevice = null;
    private boolean open = true;
    private FskCodeParams txParams = null;
    private FskCodeParams rxParams = null;
    private PhoneParameterLite config;
    public final static boolean DEBUG = false;
    /**初始化FskSocket构造函数
     * @param txParams 发送的频率参数
     */
    public FskSocket(boolean udpFsk, FskCodeParams txParams, FskCodeParams rxParams, PhoneParameterLite config) throws FskSocketException
    {
    	// Both streams receive useFsk as their correlating flag.
    	useFsk = udpFsk;
    	this.txParams = txParams;
    	this.rxParams = rxParams;
    	this.config = config;
   
        audioDevice = new AudioStreamer(this.txParams,this.rxParams, config); 
        synchronized(this)
        {
        	// Fails when capture or playback on the new device is already in use.
        	if(audioDevice.isRecording() || audioDevice.isPlaying())
        	{
        		throw(new FskSocketException("audio is using...."));  // other is using audio device
        	}
        }
    }
    
    public FskInputStream openInputStream(Boolean decodeAb, Boolean checkSumOk) throws FskSocketException
    {
    	if (!open) {
    		throw(new FskSocketException("FskSocket is close"));
    	}
    	if(this.txParams == null || this.rxParams == null)
    	{
    		throw(new FskSocketException("FskCodeParams is null"));
    	}
    	try
    	{
    		synchronized(this)
    		{
    			// With no stream yet, a busy device is refused. If a stream exists and capture is
    			// still running, that stream is returned as it is; a new stream replaces it only
    			// after capture has stopped.
    			if(inputStream == null )
    			{
    				if( audioDevice.isRecording() )
    				{
    					throw(new FskSocketException("Audio is using by other"));  // other is using Recording
    				}
    			}
    			if(!audioDevice.isRecording()){
    				inputStream = new FskInputStream(audioDevice, useFsk, decodeAb,config);
    			}
    		}
    	}catch(Exception e)
    	{
    		// Every failure, including the busy check above, is reported with a fixed message, so
    		// the cause appears only in the printed stack trace.
    		e.printStackTrace();
    		throw(new FskSocketException("FskInputStream is null"));
    	}
    
    	return inputStream;
    }
    
    public FskOutputStream openOutputStream(Boolean u1byteAb,int gain) throws FskSocketException
    {
    	if (!open) {
    		throw(new FskSocketException("FskSocket is close"));
		}
    	if(this.txParams == null || this.rxParams == null)
    	{
    		throw(new FskSocketException("FskCodeParams is null"));
    	}
    	
    	
    	try
    	{
    		synchronized(this)
    		{
    			if(outputStream == null )
    			{
    				if( audioDevice.isPlaying() )
    				{
    					throw(new FskSocketException("Audio is using by other"));  // other is using Playing
    				}
    			}
    			if(!audioDevice.isPlaying()){
    					outputStream = new FskOutputStream(audioDevice, useFsk, u1byteAb,gain);
    			}
    		}
    	}catch(Exception e)
    	{
    		// Unlike openInputStream, this keeps the original message.
    		e.printStackTrace();
    		throw(new FskSocketException(e.getMessage()));
    	}
		return outputStream;

    }
 
    /**
     * Only the stored values change. The AudioStreamer keeps the parameters it was built with, so
     * these only feed the null check in the open methods.
     */
    public void setCodeParams(FskCodeParams txParams, FskCodeParams rxParams) {
		this.txParams = txParams;
		this.rxParams = rxParams;
    }
    
    public void close()
    {
    	// Calling close again does nothing.
    	if (!open) {
			return;
		}
        try {
        	if(this.outputStream != null)this.outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
        try {
        	if(this.inputStream != null){
        		this.inputStream.close();
        		// Spins without sleeping until the audio device reports its thread done, so close
        		// blocks until capture stops.
        		while(!inputStream.isCapturing())
        		{
        			
        		}
        	}
        	
		} catch (Exception e) {
			e.printStackTrace();
		}
        
		
		// open is cleared even when a stream failed to close.
		open = false;
    }
  
    public static class FskSocketException extends IOException
    {
        public FskSocketException(String string)
        {
            super(string);
        }
    }

	public AudioChannel getAudioDevice() {
		return audioDevice;
	}
}
