/*
 * Process-wide wiring for the device data channels. One instance is created at class load and
 * registered on the default EventBus, and it owns the writer chain, response assembler, request
 * session and response handler. When an SPP, BLE or USB channel-open event arrives on the main
 * thread, it points L2Writer at L1Writer and L1Writer at the matching low-level writer. It also
 * picks the protocol version and re-registers the pipeline objects so each receives events once.
 * BLE connections then start authentication, and the auth result becomes a connected or disconnect
 * event; SPP reports connected at once.
 */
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
	/**
	 * Set by the SPP and BLE handlers and read when posting BTConnected; null until either has
	 * run.
	 */
	private                BluetoothDevice     device           = null;           // 连接设备
	/**
	 * Replaced by a new session on each BLE connection; null until the first one.
	 */
	private                BleSession          bleSession;
	private                L2Writer  l2Writer;
	private                BleWriter           bleWriter;
	private                RequestSession      requestSession;
	private                DeviceResponseHandler       responseHandler;
	private                ResponseAssembler   responseAssembler;
	private                SppWriter           sppWriter;
	private                UsbL0Writer         usbWriter;
	private                L1Writer      l1Writer;
	private                PackageUtils        packageUtils;
	/**
	 * Initialized before the static block below, which needs it non-null to register it.
	 */
	private static         DatahubInit         instance       = new DatahubInit();
	/**
	 * Static flags for the last Bluetooth channel opened; USB setup leaves both unchanged, and
	 * requestResetMpos reads them to choose a writer.
	 */
	private static         boolean             sppMode        = false;
	private static         boolean             bleMode        = false;

	static
	{
		// Registers the singleton when the class loads, so its onEventMainThread handlers receive
		// events without any explicit setup call.
		registerEventBus();
	}

	private DatahubInit()
	{
		if (bleWriter == null)
		{
			bleWriter = new BleWriter();
		}

		if (l1Writer == null)
		{
			l1Writer = new L1Writer();
		}

		if (l2Writer == null)
		{
			l2Writer = new L2Writer();
		}

		if (responseAssembler == null)
		{
			responseAssembler = new ResponseAssembler();
		}

		if (requestSession == null)
		{
			requestSession = new RequestSession();
		}

		if (responseHandler == null)
		{
			responseHandler = new DeviceResponseHandler();
		}

		if (sppWriter == null)
		{
			sppWriter = new SppWriter();
		}

		if (usbWriter == null)
		{
			usbWriter = new UsbL0Writer();
		}

		if (packageUtils == null)
		{
			packageUtils = new PackageUtils();
		}

		// The session shares the PackageUtils whose protocol version the connect handlers change.
		requestSession.setPackageUtils(packageUtils);
	}

	/**
	 * 获取DatahubInit单例对象
	 *
	 * @return DatahubInit对象
	 */
	public static DatahubInit getInstance()
	{
		return instance;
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
		if (!EventBus.getDefault().isRegistered(instance))
		{
			EventBus.getDefault().register(instance);
		}
	}

	/**
	 * Registers each pipeline object only if absent; bleSession joins only once a BLE connection
	 * has created it.
	 */
	private void registerSubscribers()
	{
		if (!EventBus.getDefault().isRegistered(l1Writer))
		{
			EventBus.getDefault().register(l1Writer);
		}

		if (!EventBus.getDefault().isRegistered(l2Writer))
		{
			EventBus.getDefault().register(l2Writer);
		}

		if (!EventBus.getDefault().isRegistered(responseAssembler))
		{
			EventBus.getDefault().register(responseAssembler);
		}

		if (!EventBus.getDefault().isRegistered(requestSession))
		{
			EventBus.getDefault().register(requestSession);
		}

		if (!EventBus.getDefault().isRegistered(responseHandler))
		{
			EventBus.getDefault().register(responseHandler);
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
		// Mirrors registerSubscribers, so the connect handlers can drop the old set and start
		// again without registering any object twice.
		if (EventBus.getDefault().isRegistered(l1Writer))
		{
			EventBus.getDefault().unregister(l1Writer);
		}

		if (EventBus.getDefault().isRegistered(l2Writer))
		{
			EventBus.getDefault().unregister(l2Writer);
		}

		if (EventBus.getDefault().isRegistered(responseAssembler))
		{
			EventBus.getDefault().unregister(responseAssembler);
		}

		if (EventBus.getDefault().isRegistered(requestSession))
		{
			EventBus.getDefault().unregister(requestSession);
		}

		if (EventBus.getDefault().isRegistered(responseHandler))
		{
			EventBus.getDefault().unregister(responseHandler);
		}

		if (bleSession != null && EventBus.getDefault().isRegistered(bleSession))
		{
			EventBus.getDefault().unregister(bleSession);
		}
	}

	/**
	 * SPP channel opened: selects protocol K200, routes writes through the SPP stream with the
	 * non-BLE packet size, and posts BTConnected straight away without authentication.
	 */
	public void onEventMainThread(Event.SPPInitOutStream sppOutStream)
	{
		sppMode = true;
		bleMode = false;
		requestSession.reset();
		packageUtils.setProtocolVersion(PackageUtils.ProtocolVersion.K200);
		// 当蓝牙通道打开后,替换成对应的写入类,及内容解析类
		sppWriter.setStream(sppOutStream.getOutStream());
		l1Writer.setL0Writer(sppWriter);
		l2Writer.setL1Writer(l1Writer);
		l2Writer.configurePacketSize(false);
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
		requestSession.reset();
		// Must run before bleSession is replaced on the next line, so the previous session is the
		// one unregistered.
		unregisterSubscribers();
		bleSession = new BleSession();
		LogUtils.error("connected to machine = {}", bleInit.getConnectedMachine() + "");

		// Machine type 1 uses protocol K100 and hands the GATT to the session, and type 2 uses
		// K200; any other value keeps the version set last.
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
		// Request responses are reported through the new session's listener.
		requestSession.setListener(bleSession.getRespond());
		//当蓝牙通道打开后,替换成对应的写入类,及内容解析类
		bleWriter.setGatt(bleInit.getBluetoothGatt());
		bleWriter.setCharacteristic(bleInit.getWriteChara());
		bleWriter.setMachineType(bleInit.getConnectedMachine());
		l1Writer.setL0Writer(bleWriter);
		l2Writer.setL1Writer(l1Writer);
		l2Writer.configurePacketSize(true);
		// Registration comes after the writers are set and before authentication, so the auth
		// exchange travels through the new chain.
		registerSubscribers();
		device = bleInit.getDevice();
		// Captured in a final local for the timer callback.
		final String address = device.getAddress();

		// Authentication is sent 50 ms later from the RxJava timer's callback rather than inline
		// on the main thread.
		Observable.timer(50, TimeUnit.MILLISECONDS).subscribe(new Action1<Long>()
		{
			public void call(Long aLong)
			{
				CmdMgr.getInstance().auth(address);
			}
		});
	}

	/**
	 * Auth result: OK reports the device connected; a failure requests a disconnect of the channel
	 * type given by bleMode.
	 */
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

	/**
	 * Same handling as the AuthInfo handler, for results that arrive as AuthInfoEntity.
	 */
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
		// USB channel opened: selects K200 and the USB endpoint writer; the mode flags, request
		// session and packet size setting are left as they were.
		packageUtils.setProtocolVersion(PackageUtils.ProtocolVersion.K200);
		//当USB通道打开后,替换成对应的写入类,及内容解析类
		usbWriter.setConnection(usbInit.getConnection());
		usbWriter.setOutEndpoint(usbInit.getOutEndpoint());
		l1Writer.setL0Writer(usbWriter);
		l2Writer.setL1Writer(l1Writer);
		unregisterSubscribers();
		registerSubscribers();
	}


	/**
	 * Sends a reset instruction on the current Bluetooth channel; with neither flag set, nothing
	 * is sent.
	 */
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

	/**
	 * Forwarded to the response handler created in the constructor.
	 */
	public void setIs_api_library(boolean is_api_library)
	{
		if (responseHandler != null)
		{
			responseHandler.setApiLibrary(is_api_library);
		}
	}
}
