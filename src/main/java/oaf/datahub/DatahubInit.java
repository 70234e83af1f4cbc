package oaf.datahub;

import android.bluetooth.BluetoothDevice;

import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.api.pinpad.AuthInfoEntity;
import com.dorvovan.oaf.device.AuthInfo;
import com.dorvovan.oaf.device.Status;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

import oaf.datahub.channel.BleWriter;
import oaf.datahub.channel.L1Writer;
import oaf.datahub.channel.L2Writer;
import oaf.datahub.channel.ResponseAssembler;
import oaf.datahub.channel.SppWriter;
import oaf.datahub.channel.UsbL0Writer;
import oaf.datahub.pipeline.RequestSession;
import oaf.datahub.protocol.CmdMgr;
import oaf.datahub.protocol.DeviceResponseHandler;
import oaf.datahub.protocol.PackageUtils;

import org.scf4a.Event;

import rx.Observable;
import rx.functions.Action1;

public class DatahubInit
{
	private                BluetoothDevice     device           = null;           // 连接设备
	private                BleSession          bleSession;
	private                L2Writer  channelSession;
	private                BleWriter           bleWriter;
	private                RequestSession      packageHandler;
	private                DeviceResponseHandler       protocolConfig;
	private                ResponseAssembler   responseAssembler;
	private                SppWriter           sppWriter;
	private                UsbL0Writer         usbChannel;
	private                L1Writer      writeChannel;
	private                PackageUtils        packageUtils;
	private static         DatahubInit         dh             = new DatahubInit();
	private static         boolean             sppMode        = false;
	private static         boolean             bleMode        = false;

	static
	{
		registerEventBus();
	}

	private DatahubInit()
	{
		if (bleWriter == null)
		{
			bleWriter = new BleWriter();
		}

		if (writeChannel == null)
		{
			writeChannel = new L1Writer();
		}

		if (channelSession == null)
		{
			channelSession = new L2Writer();
		}

		if (responseAssembler == null)
		{
			responseAssembler = new ResponseAssembler();
		}

		if (packageHandler == null)
		{
			packageHandler = new RequestSession();
		}

		if (protocolConfig == null)
		{
			protocolConfig = new DeviceResponseHandler();
		}

		if (sppWriter == null)
		{
			sppWriter = new SppWriter();
		}

		if (usbChannel == null)
		{
			usbChannel = new UsbL0Writer();
		}

		if (packageUtils == null)
		{
			packageUtils = new PackageUtils();
		}

		packageHandler.setPackageUtils(packageUtils);
	}

	/**
	 * 获取DatahubInit单例对象
	 *
	 * @return DatahubInit对象
	 */
	public static DatahubInit getInstance()
	{
		return dh;
	}


    /**
     * 结束
     */
    public void uninit() {
    }

	/**
	 * 注册EventBus观察者
	 */
	private static void registerEventBus()
	{
		if (!EventBus.getDefault().isRegistered(dh))
		{
			EventBus.getDefault().register(dh);
		}
	}

	private void registerSubscribers()
	{
		if (!EventBus.getDefault().isRegistered(writeChannel))
		{
			EventBus.getDefault().register(writeChannel);
		}

		if (!EventBus.getDefault().isRegistered(channelSession))
		{
			EventBus.getDefault().register(channelSession);
		}

		if (!EventBus.getDefault().isRegistered(responseAssembler))
		{
			EventBus.getDefault().register(responseAssembler);
		}

		if (!EventBus.getDefault().isRegistered(packageHandler))
		{
			EventBus.getDefault().register(packageHandler);
		}

		if (!EventBus.getDefault().isRegistered(protocolConfig))
		{
			EventBus.getDefault().register(protocolConfig);
		}

		if (bleSession != null && !EventBus.getDefault().isRegistered(bleSession))
		{
			EventBus.getDefault().register(bleSession);
		}
	}

	/**
	 * 反注册EventBus观察者
	 */
	private void unregisterSubscribers()
	{
		if (EventBus.getDefault().isRegistered(writeChannel))
		{
			EventBus.getDefault().unregister(writeChannel);
		}

		if (EventBus.getDefault().isRegistered(channelSession))
		{
			EventBus.getDefault().unregister(channelSession);
		}

		if (EventBus.getDefault().isRegistered(responseAssembler))
		{
			EventBus.getDefault().unregister(responseAssembler);
		}

		if (EventBus.getDefault().isRegistered(packageHandler))
		{
			EventBus.getDefault().unregister(packageHandler);
		}

		if (EventBus.getDefault().isRegistered(protocolConfig))
		{
			EventBus.getDefault().unregister(protocolConfig);
		}

		if (bleSession != null && EventBus.getDefault().isRegistered(bleSession))
		{
			EventBus.getDefault().unregister(bleSession);
		}
	}

	public void onEventMainThread(Event.SPPInitOutStream sppOutStream)
	{
		sppMode = true;
		bleMode = false;
		packageHandler.reset();
		packageUtils.setProtocolVersion(PackageUtils.ProtocolVersion.K200);
		// 当蓝牙通道打开后,替换成对应的写入类,及内容解析类
		sppWriter.setStream(sppOutStream.getOutStream());
		writeChannel.setL0Writer(sppWriter);
		channelSession.setL1Writer(writeChannel);
		channelSession.configurePacketSize(false);
		// 首先反注册之前注册的,以免同时注册重复的类
		unregisterSubscribers();
		// 把现在的几个channel分配到订阅列表之中
		registerSubscribers();
		device = sppOutStream.getDevice();
		EventBus.getDefault().post(new Event.BTConnected(device.getName(), device.getAddress()));
	}

	/**
	 * 蓝牙连接成功后配置连接信息,并发起认证
	 *
	 * @param bleInit BleInit类的对象
	 */
	public void onEventMainThread(final Event.BLEInit bleInit)
	{
		sppMode = false;
		bleMode = true;
		packageHandler.reset();
		bleSession = new BleSession();
		LogUtils.error("connected to machine = {}", bleInit.getConnectedMachine() + "");

		if (1 == bleInit.getConnectedMachine())
		{
			packageUtils.setProtocolVersion(PackageUtils.ProtocolVersion.K100);
			bleSession.setGatt(bleInit.getBluetoothGatt());
		}
		else if (2 == bleInit.getConnectedMachine())
		{
			packageUtils.setProtocolVersion(PackageUtils.ProtocolVersion.K200);
		}

		bleSession.init(bleInit);
		packageHandler.setListener(bleSession.getRespond());
		//当蓝牙通道打开后,替换成对应的写入类,及内容解析类
		bleWriter.setGatt(bleInit.getBluetoothGatt());
		bleWriter.setCharacteristic(bleInit.getWriteChara());
		bleWriter.setMachineType(bleInit.getConnectedMachine());
		writeChannel.setL0Writer(bleWriter);
		channelSession.setL1Writer(writeChannel);
		channelSession.configurePacketSize(true);
		unregisterSubscribers();
		registerSubscribers();
		device = bleInit.getDevice();
		final String address = device.getAddress();

		Observable.timer(50, TimeUnit.MILLISECONDS).subscribe(new Action1<Long>()
		{
			public void call(Long aLong)
			{
				CmdMgr.getInstance().auth(address);
			}
		});
	}

	public void onEventMainThread(AuthInfo authInfo)
	{
		if (authInfo.getStatus() == Status.OK)
		{
			LogUtils.debug("Auth OK");
			EventBus.getDefault().post(new Event.BTConnected(device.getName(), device.getAddress()));

		}
		else
		{
			LogUtils.error("Auth FAIL");
			if (bleMode)
			{
				EventBus.getDefault().post(new Event.DisConnect(Event.ConnectType.BLE));
			}
			else
			{
				EventBus.getDefault().post(new Event.DisConnect(Event.ConnectType.SPP));
			}
		}
	}

    public void onEventMainThread(Event.Disconnected disconnected)
    {
    }

	public void onEventMainThread(AuthInfoEntity authInfo)
	{
		if (authInfo.getStatus() == Status.OK)
		{
			LogUtils.debug("Auth OK");
			EventBus.getDefault().post(new Event.BTConnected(device.getName(), device.getAddress()));

		}
		else
		{
			LogUtils.error("Auth FAIL");
			if (bleMode)
			{
				EventBus.getDefault().post(new Event.DisConnect(Event.ConnectType.BLE));
			}
			else
			{
				EventBus.getDefault().post(new Event.DisConnect(Event.ConnectType.SPP));
			}
		}
	}

	/**
	 * 初始化Usb连接
	 *
	 * @param usbInit UsbInit 对象
	 */
	public void onEventMainThread(Event.USBInit usbInit)
	{
		packageUtils.setProtocolVersion(PackageUtils.ProtocolVersion.K200);
		//当USB通道打开后,替换成对应的写入类,及内容解析类
		usbChannel.setConnection(usbInit.getConnection());
		usbChannel.setOutEndpoint(usbInit.getOutEndpoint());
		writeChannel.setL0Writer(usbChannel);
		channelSession.setL1Writer(writeChannel);
		unregisterSubscribers();
		registerSubscribers();
	}


	public void requestResetMpos(byte[] instruction)
	{
		if (bleMode && bleWriter != null)
		{
			bleWriter.sendResetMpos(instruction);
		}
		else if (sppMode && sppWriter != null)
		{
			sppWriter.sendResetMpos(instruction);
		}
	}

	public void setIs_api_library(boolean is_api_library)
	{
		if (protocolConfig != null)
		{
			protocolConfig.setApiLibrary(is_api_library);
		}
	}
}
