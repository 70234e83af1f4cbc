/*
 * Low-level writer for a Bluetooth SPP output stream: setData keeps the bytes, and sendData writes
 * them and posts L0WriteDone or L0WriteFail. The stream must be set first; DatahubInit sets it
 * when the SPP channel opens.
 */
package oaf.datahub.channel;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.OutputStream;

import oaf.datahub.protocol.PackageUtils;

import org.scf4a.EventWrite;

public class SppWriter implements DataWriter
{
	private OutputStream stream;
	private byte[]  data;

	@Override
	public void setData(byte[] bytes)
	{
		// Keeps the array reference, which sendData writes as given.
		data = bytes;
	}

	public void setStream(OutputStream stream)
	{
		this.stream = stream;
	}

	@Override
	public boolean sendData()
	{
		try
		{
			// Done is posted only after stream.write returns.
			stream.write(data);
			EventBus.getDefault().post(new EventWrite.L0WriteDone());
			return true;
		}
		catch (IOException e)
		{
			LogUtils.error("OutputStreamWriteL0", e);
			EventBus.getDefault().post(new EventWrite.L0WriteFail());
			return false;
		}
	}

	public void sendResetMpos(final byte[] array)
	{
		LogUtils.info("reset Mpos instruction {} " , ByteUtils.byteArray2HexStringWithSpace(array));
		// Same two-byte reset-command check as the BLE writer; other instructions are dropped.
		if (array[0] == PackageUtils.CMD_DEVICE_RESET_MPOS[0] && array[1] == PackageUtils.CMD_DEVICE_RESET_MPOS[1])
		{
			Thread thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// Written on a new thread so the caller does not wait on the stream; any
						// exception is reported as L0WriteFail.
						stream.write(array);
						EventBus.getDefault().post(new EventWrite.L0WriteDone());
					}
					catch (Exception e)
					{
						LogUtils.error("write data fail");
						EventBus.getDefault().post(new EventWrite.L0WriteFail());
						e.printStackTrace();
					}
				}
			});
			thread.start();
		}
	}
}
