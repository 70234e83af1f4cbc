/*
 * Records the PCM bytes that pass through an FSK stream into a WAV file. openFile must succeed
 * first. It creates a WaveFileWriter from the audio channel's input parameters, creates the target
 * directory, and stores the path and name that setRecording checks. writeAudio then appends data
 * only while the recording flag is on, and turning the flag off closes the writer.
 */
package com.elvotro.fsk;

import com.elvotro.audio.AudioChannel;
import com.elvotro.prefs.Logger;

import java.io.File;
import java.io.IOException;

public class FskFileRecorder{
	static Logger log = Logger.getInstance(FskFileRecorder.class);
    private AudioChannel audioDevice = null;
    
    private Boolean recording = false;
    private String filePath = null;
	private String fileName = null;
	private WaveFileWriter waveWriter = null;
	
	public FskFileRecorder(AudioChannel audioChannel) {
		log.debug("FskStreamImp is initing.....");
        audioDevice = audioChannel; 
	}
	    
	/**
	 * Returns false and changes nothing until openFile has succeeded, because the path and name
	 * are stored only after the file opens.
	 */
	public boolean setRecording(boolean recording)
	{
		boolean result = false;
		
		if(this.filePath != null && this.fileName != null)
		{
			result = true;
			synchronized (this.recording)
			{
				this.recording = recording;
			}
			
			// Closing rewrites the WAV size fields and drops the file handle. Later writeAudio
			// calls then reach a writer that ignores them until openFile runs again.
			if(recording == false)
			{
				if(waveWriter != null)
				{
					this.waveWriter.close();
				}
			}
		}
		
		return result;
	}
	
		public boolean isRecording() {
			boolean capturing;
			synchronized (recording) {
				capturing = recording;
			}
			return capturing;
		}
	
	public void writeAudio(byte[] audio, int size)
	{
		if (waveWriter != null && this.recording) {
			waveWriter.write(audio, size);
		}
	}
	public void openFile(String filePath, String fileName) throws IOException 
	{
		 try {
	            waveWriter = new WaveFileWriter(audioDevice.getInputChannel()); 
	            ensureDirectory(filePath);
	            waveWriter.open(filePath + File.separator + fileName);
	            log.debug(fileName+"");
	        } catch (Exception e) {
	        	throw (new IOException(e.getMessage()));
	        }
		this.filePath =  filePath;
		this.fileName = fileName;
	}
	
	/**
	 * Creates each missing level of dirPath in turn. Returns dirPath when it already existed or
	 * when the last mkdir succeeded, otherwise null.
	 */
	public String ensureDirectory(String dirPath) {
	     String result = null;

	     File f = new File(dirPath);
	     boolean isExist = f.exists();

	     if (!isExist) {
	         String dirArray[] = dirPath.split("/");
	         StringBuffer pathDir = new StringBuffer();

	         for (int i = 0; i < dirArray.length; i++) {
	             pathDir.append("/").append(dirArray[i]);
	             String subDirPath = pathDir.toString();
	             File subDirFile = new File(subDirPath);
	             boolean subDirExist = subDirFile.exists();
	             if (!subDirExist) {
	                 isExist = subDirFile.mkdir();
	             }
	         }
	     }

	     if (isExist) {
	         result = dirPath;
	     }

	     return result;
	 }
}
