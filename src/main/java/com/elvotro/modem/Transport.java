/*
 * Declares a link that starts and stops, takes FSK parameters and exposes its frame receiver.
 */
package com.elvotro.modem;

public interface Transport {
	public void start();
	
	public void stop();	

	public void setHandler(FskCodeParams handler);

	public boolean isOpen();

	public FrameReceiver getReceiver();
}
