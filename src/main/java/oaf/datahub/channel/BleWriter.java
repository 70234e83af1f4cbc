/*
 * Low-level writer for a BLE link: setData loads bytes into a GATT characteristic, and sendData
 * writes it without response and posts L0WriteFail when the stack rejects the write. The GATT and
 * characteristic must be set first; DatahubInit does this when a BLE connection opens. Reset
 * instructions take a separate path that writes from a new thread.
 */
package oaf.datahub.channel;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;

import de.greenrobot.event.EventBus;

import oaf.datahub.protocol.PackageUtils;

import org.scf4a.EventWrite;

public class BleWriter implements DataWriter
{

	private BluetoothGattCharacteristic characteristic;

	private BluetoothGatt gatt;

	private int machineType;


	public void setCharacteristic(BluetoothGattCharacteristic characteristic)
	{
		this.characteristic = characteristic;
	}

	public void setGatt(BluetoothGatt gatt)
	{
		this.gatt = gatt;
	}

	public void setMachineType(int machineType)
	{
		LogUtils.debug("connect to machine is : {}" , machineType);
		this.machineType = machineType;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	public void setData(byte[] bytes)
	{
		// Only stages the bytes; nothing is sent until sendData.
		characteristic.setValue(bytes);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	public boolean sendData()
	{
		characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
		// A false return means the write was not started; the failure is both posted and returned.
		boolean isWriteSuccess = gatt.writeCharacteristic(characteristic);

		if(!isWriteSuccess){
			EventBus.getDefault().post(new EventWrite.L0WriteFail());
		}
		return isWriteSuccess;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public void sendResetMpos(final byte[] array)
	{
		LogUtils.info("reset Mpos instruction {} " , ByteUtils.byteArray2HexStringWithSpace(array));
		// Only arrays whose first two bytes match the reset command are sent, so the array needs
		// at least two bytes; anything else is ignored without an event.
		if (array[0] == PackageUtils.CMD_DEVICE_RESET_MPOS[0] && array[1] == PackageUtils.CMD_DEVICE_RESET_MPOS[1])
		{
			Thread thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// Uses the characteristic's current write type, which sendData sets to
						// no-response.
						characteristic.setValue(array);
						boolean isSuccess = gatt.writeCharacteristic(characteristic);
						if (!isSuccess){
							EventBus.getDefault().post(new EventWrite.L0WriteFail());
						}else{
							// Success is reported as an L2WriteDone of type Data rather than as an
							// L0 event.
							EventBus.getDefault().post(new EventWrite.L2WriteDone(EventWrite.TYPE.Data));
						}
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
