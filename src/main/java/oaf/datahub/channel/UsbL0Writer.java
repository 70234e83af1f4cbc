/*
 * Writes a whole chunk to a USB bulk OUT endpoint in one transfer and reports the result both as a
 * boolean and as an L0WriteDone or L0WriteFail event. setData stores the bytes and sendData sends
 * them, so setData, setConnection and setOutEndpoint must come first. Without a connection or an
 * endpoint, every send fails at once without a transfer.
 */
package oaf.datahub.channel;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;

import de.greenrobot.event.EventBus;

import org.scf4a.EventWrite;

public class UsbL0Writer  implements DataWriter{
  private byte[]  data ;

  private UsbEndpoint outEndpoint = null;
  private UsbDeviceConnection  connection  = null;

  @Override
  public  void setData(byte[] data) {
    this.data = data;
    LogUtils.info("post data = {} ", ByteUtils.byteArray2HexString(data));
  }

  @Override
  public  boolean sendData() {
    if (connection == null || outEndpoint == null) {
      EventBus.getDefault().post(new EventWrite.L0WriteFail()) ;
      return  false;
    }
    try {
      // The 50 ms bulk transfer timeout is short. A negative or short count reports L0WriteFail.
      final int out_length = connection.bulkTransfer(outEndpoint, data, data.length, 50);
      LogUtils.info("out length = {} ", out_length);
      // Any transfer that moves fewer bytes than requested counts as a failure, and the remainder
      // is not resent here.
      if (out_length < data.length) {
        EventBus.getDefault().post(new EventWrite.L0WriteFail()) ;
        return  false;
      }
      EventBus.getDefault().post(new EventWrite.L0WriteDone()) ;
      return true;
    } catch (final Exception e) {
      LogUtils.error("USBWriteL0", e);
      EventBus.getDefault().post(new EventWrite.L0WriteFail()) ;
      return  false;
    }
  }

  public void setConnection(UsbDeviceConnection connection) {
    this.connection = connection;
    LogUtils.info("connection = {} ", connection);
  }

  public void setOutEndpoint(UsbEndpoint outEndpoint) {
    this.outEndpoint = outEndpoint;
    LogUtils.info("outEndpoint ", outEndpoint);
  }
}
