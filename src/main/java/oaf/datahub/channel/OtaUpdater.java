/*
 * Runs an over-the-air firmware update on the connected BLE device through the otaManager library,
 * one update at a time, with idle marking whether one is in progress. startOta checks the file,
 * connection and OTA service. It then registers on EventBus so notifications and write completions
 * reach the manager, and starts the update. On success, a polling thread reads progress every 300
 * ms and posts OtaResult events until the update finishes, fails or the device disconnects.
 * setGatt must be called with the device's GATT before an update can start.
 */
package oaf.datahub.channel;

import android.bluetooth.BluetoothGatt;

import com.quintic.libota.BluetoothLeInterface;
import com.quintic.libota.bleGlobalVariables;
import com.quintic.libota.otaManager;

import de.greenrobot.event.EventBus;

import java.io.File;

import oaf.datahub.protocol.OtaEvent;

import org.scf4a.Event;
import org.scf4a.EventRead;
import org.scf4a.EventWrite;

/**
 * 运行ota升级的类对象，采用单实例模式: 一次最多只能ota升级一个设备
 */
public class OtaUpdater
{
	private static OtaUpdater INSTANCE = new OtaUpdater();
	private BluetoothGatt           gatt;                                   //连接设备的GATT
    /**
     * False while an update runs; the polling thread loops until it is true again.
     */
    boolean idle = true;


	/**
	 * 获取OtaUpdater单例对象
	 *
	 * @return OtaUpdater对象
	 */
	public static OtaUpdater getInstance()
	{
		return INSTANCE;
	}

	public void setGatt(BluetoothGatt gatt)
	{
		this.gatt = gatt;
	}

	/**
	 * 调用ota的manager的升级方法,执行ota升级
	 * @param filepath 需要升级的文件
	 * */
	public void startOta(String filepath)
	{
		// A call made while an update runs is ignored and posts no event.
		if (!idle)
		{
			return;
		}

		File file = new File(filepath);
		if (!file.exists())
		{
			// Each failed precondition posts its own OtaResult code and leaves the updater idle.
			EventBus.getDefault().post(new OtaEvent.OtaResult(OtaEvent.ResultCode.ERR_FILE_NOT_EXIST, null));
			return;
		}

		//如果蓝牙未连接
		if (gatt == null)
		{
			EventBus.getDefault().post(new OtaEvent.OtaResult(OtaEvent.ResultCode.ERR_NOT_CONNECT, null));
			return;
		}

		//如果不支持OTA升级
		if (!isOtaServiceAvailable())
		{
			EventBus.getDefault().post(new OtaEvent.OtaResult(OtaEvent.ResultCode.ERR_NOT_SUPPORT_OTA, null));
			return;
		}

		GattInterface gattInterface = new GattInterface();
		gattInterface.bleInterfaceInit(gatt);

		//获取ota的升级结果
		register();
		idle = false;
		// If the manager refuses to start, idle and the registration are restored.
		if (ota.otaStart(filepath, gattInterface) == bleGlobalVariables.otaResult.OTA_RESULT_SUCCESS)
        {
            startPolling();
        }
        else
        {
            idle = true;
            unregister();
        }
    }

	private otaManager ota = new otaManager();

	private class GattInterface extends BluetoothLeInterface
	{
		@Override
		public boolean bleInterfaceInit(BluetoothGatt gatt)
		{
			return super.bleInterfaceInit(gatt);
		}
	}

	private void unregister()
	{
		if (EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().unregister(this);
		}
	}

	private void register()
	{
		if (!EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().register(this);
		}
	}

	public void onEventMainThread(OtaEvent.OtaUpdateEvent otaUpdateEvent)
	{
		if (otaUpdateEvent != null && otaUpdateEvent.getFilePath() != null)
		{
			//升级对应的文件路径
			String filePath = otaUpdateEvent.getFilePath();
			startOta(filePath);
		}
	}

	public void onEventMainThread(Event.Disconnected event)
	{
		// Only a device disconnect aborts the update; setting idle ends the polling loop, and
		// clearing the GATT means a new update needs setGatt again.
		if (event.getError().equals(Event.ErrorCode.DeviceDisConnected))
		{
            idle = true;
            if (ota != null)
			{
				ota.otaStop();
				unregister();
			}
			gatt = null;
		}
	}

	public void onEventMainThread(EventRead.L0ReadDone readL0Done)
	{
		if (readL0Done != null)
		{
			// Only 6- or 8-byte notifications are handed to the manager; others are ignored.
			byte[] data = readL0Done.getData().clone();
			if (data != null && (data.length == 8 || data.length == 6))
			{
				ota.otaGetResult(data);
			}
		}
	}

	public void onEventMainThread(EventWrite.L0WriteDone l0WriteDone)
	{
		if (ota != null)
		{
			// Each low-level write completion is reported to the manager.
			ota.notifyWriteDataCompleted();
		}
	}

	private boolean isOtaServiceAvailable()
	{
		// An update is possible only when the connected device exposes the library's OTA service.
		return gatt != null && (gatt.getService(bleGlobalVariables.UUID_QUINTIC_OTA_SERVICE) != null);
	}

    Runnable progressPoller = new Runnable()
    {
        @Override
        public void run()
        {
            // Filled by otaGetProcess; slots 0, 1 and 2 are read as percent, stage and error.
            int[] otaProgress = new int[8];
            while(!idle)
            {
                try
                {
                    Thread.sleep(300);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                if (Thread.currentThread().isInterrupted())
                {
                    continue;
                }
                //获取到对应的升级进度
                bleGlobalVariables.otaResult opResult = ota.otaGetProcess(otaProgress);
                if (opResult == bleGlobalVariables.otaResult.OTA_RESULT_SUCCESS)
                {
                    if (otaProgress != null && otaProgress.length > 3)
                    {
                        int percent = otaProgress[0];
                        int stage = otaProgress[1];
                        int error = otaProgress[2];
	                    OtaEvent.ProgressInfo progressInfo = new OtaEvent.ProgressInfo(percent, stage, error);
                        // Below 100 percent only progress is posted; at 100 or more, a final
                        // progress event and a success event follow and the update stops.
                        if (percent < 100)
                        {
                            //升级进度更新
	                        EventBus.getDefault().post(new OtaEvent.OtaResult(OtaEvent.ResultCode.RESULT_UPDATING, progressInfo));
                        }
                        else if (percent >= 100)
                        {
                            //升级进度更新
	                        EventBus.getDefault().post(new OtaEvent.OtaResult(OtaEvent.ResultCode.RESULT_UPDATING, progressInfo));
                            //发送升级成功事件
	                        EventBus.getDefault().post(new OtaEvent.OtaResult(OtaEvent.ResultCode.RESULT_SUCCESS, progressInfo));
                            ota.otaStop();
                            idle = true;
                        }
                    }
                }
                else
                {
                    // Any non-success progress result ends the update with ERR_OTHER.
                    EventBus.getDefault().post(new OtaEvent.OtaResult(OtaEvent.ResultCode.ERR_OTHER, null));
                    // 传输失败，停止升级
                    ota.otaStop();
                    idle = true;
                }
            }
            // Unregisters once the loop ends, whichever path set idle.
            unregister();
        }
    };

    private void startPolling()
    {
        idle = false;
        (new Thread(progressPoller)).start();
    }
}
