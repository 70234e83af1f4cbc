/*
 * Runs a Bluetooth device session on Android. init enables the adapter, loads per-model configs
 * and merges caller parameters into BtState's pair state. It then rebuilds the shared
 * BtDeviceSelector with a ConnectionCallback, which turns connection events into progress dialogs
 * and toasts. connect hands a BluetoothDevice to the lower-level bluetooth2 BluetoothManager and
 * waits for BtDeviceSelector.connected; exchangeData, cancel and the slot and power commands all
 * go through that same manager. Most session state sits in static BtState and BtDeviceSelector
 * fields, and init must run before connect or exchangeData, which use context and callback without
 * null checks.
 */
package com.cylalix.bluetooth.manage;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.cylalix.bluetooth.cache.BtConfigCache;
import com.cylalix.bluetooth.manage.callback.BtSession;
import com.cylalix.bluetooth.manage.handler.BtMessageHandler;
import com.cylalix.bluetooth.manage.util.BtConfig;
import com.cylalix.bluetooth.manage.util.BtConfigXmlUtil;
import com.cylalix.bluetooth.manage.util.BtDeviceSelector;
import com.cylalix.bluetooth.manage.util.BtState;
import com.cylalix.bluetooth.manage.util.ReflectUtils;
import com.cylalix.bluetooth.connection.CancelFlag;
import com.cylalix.bluetooth.util.ByteUtils2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class BluetoothManager<T, V, D> implements BtSession<Boolean, Context, Object> {
	private final static String TAG = "BlueToothManage";
	/**
	 * Static, so it is shared by every instance; applyInitParams unregisters the previous selector
	 * before replacing it, and ConnectionCallback calls it directly.
	 */
	private static BtDeviceSelector connection;
	private final String CONFIG_KEY = "BT_SDK_CONFIGS";
	private BluetoothAdapter bluetoothAdapter = null;
	private Context context = null;
	/**
	 * Filled from BtConfigXmlUtil at init or replaced by updateConfigFromNetwork;
	 * applyDeviceConfig consults it only when it is non-empty.
	 */
	private List<BtConfig> deviceConfigs = null;
	private ConnectionCallback callback = null;
	private final String STATISTICS_KEY = "TRANSCOMMAND_STATISTICS";
	/**
	 * Command statistics for the current address and pair state. A totalCount of 0 means they are
	 * not yet loaded from SharedPreferences, and connect forces that reload by resetting it.
	 */
	private int totalCount = 0;
	private int successCount = 0;

	/**
	 * Event sink handed to BtDeviceSelector. Progress dialogs appear only for the secure
	 * connection type and toasts only in default mode, so other modes report nothing to the user.
	 */
	class ConnectionCallback extends BtMessageHandler {

		@Override
		public void onConnected() {
			if (BtState.isSecureConnType()) {
				connection.dismissProgress();
			}
			if (BtState.isDefaultMode()) {
				Toast.makeText(context, "蓝牙连接成功", 0).show();
			}
		}

		@Override
		public void onDeviceFound(BluetoothDevice device) {
			// Re-shows the whole device list on each discovery, passing this callback so that a
			// selection reports back here.
			BtState.addDevice(device);
			connection.showDevices(context, BtState.getDevices(), this);
		}

		@Override
		public void onConnectFailed() {
			if (BtState.isSecureConnType()) {
				connection.dismissProgress();
			}
			if (BtState.isDefaultMode()) {
				Toast.makeText(context, "蓝牙连接失败", 0).show();
			}
		}

		@Override
		public void onAdapterStateChanged() {
			disableAdapter();
		}

		@Override
		public void onDisconnected() {
			// Clearing the flag makes isPaired false and makes a later disconnect return true at
			// once.
			BtState.connecting = false;
			if (BtState.isSecureConnType()) {
				connection.dismissProgress();
			}
			if (BtState.isDefaultMode()) {
				Toast.makeText(context, "蓝牙连接断开", 0).show();
			}
		}

		@Override
		public void onConnecting() {
			if (BtState.isSecureConnType()) {
				connection.showProgress("正在连接设备 ...");
			}
		}

		@Override
		public void onScanFinished() {
			if (BtState.isSecureConnType()) {
				connection.showProgress("正在断开设备 ...");
			}
		}
	}

	/**
	 * Returns the first text child with every space removed, so " 21 " becomes "21". Returns null
	 * when the element has no text child, and the matching BtConfig setter then receives null.
	 */
	private String readNodeText(Node node) {
		NodeList nodes = node.getChildNodes();
		if (nodes != null) {
			for (int i = 0; i < nodes.getLength(); i++) {
				Node currentNode = nodes.item(i);
				if ("#text".equals(currentNode.getNodeName())) {
					return currentNode.getNodeValue().replace(" ", ""); // 最关键的地方，忽略格式文本
				}
			}
		}
		return null;
	}

	/**
	 * Expects a root whose "mobile" children carry an optional model attribute and deviceType,
	 * factory and connType child elements; other nodes are skipped. Any parse or I/O error returns
	 * null rather than a partial list.
	 */
	private List<BtConfig> parseConfigs(InputStream in) {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document document = builder.parse(in);
			Element root = document.getDocumentElement();
			NodeList mobileList = root.getChildNodes();
			List<BtConfig> deviceConfigs = new ArrayList<BtConfig>();
			for (int i = 0; i < mobileList.getLength(); i++) {
				Node mobileNode = mobileList.item(i);
				String mobileName = mobileNode.getNodeName();
				if (mobileName == null || !mobileName.equals("mobile")) {
					continue;
				}
				NodeList configList = mobileNode.getChildNodes();
				BtConfig config = new BtConfig();
				Node attr = mobileNode.getAttributes().getNamedItem("model");
				if (attr != null) {
					config.setModel(attr.getNodeValue());
				}
				for (int j = 0; j < configList.getLength(); j++) {
					Node configNode = configList.item(j);
					String configName = configNode.getNodeName();
					// Whitespace between elements arrives as "#text" nodes and is skipped.
					if (configName.equals("#text")) {
						continue;
					}
					if (configName.equals("deviceType")) {
						config.setDeviceType(readNodeText(configNode));
					} else if (configName.equals("factory")) {
						config.setFactory(readNodeText(configNode));
					} else if (configName.equals("connType")) {
						config.setConnType(readNodeText(configNode));
					}
				}
				deviceConfigs.add(config);
			}
			return deviceConfigs;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 参数第二项: 连接方式 第三项：PN 第四项：连接类型 第五项：模式选择 第六项：是否自动连接
	 */
	private boolean applyInitParams(Object[] initParams) {
		// Index 2 is applied before index 1 so that a matching device config sets the base pair
		// state and nonzero parts of the caller's value then override it. A parse failure stops
		// the remaining parameters, but the selector is still rebuilt below.
		try {
			if (initParams != null && initParams.length > 2 && initParams[2] != null) {
				BtState.setLastDeviceName(initParams[2].toString());
				if (deviceConfigs != null && deviceConfigs.size() > 0) {
					applyDeviceConfig(initParams[2].toString());
				}
			}
			if (initParams != null && initParams.length > 1 && initParams[1] != null) {
				int currentConfig = BtState.getPairState();
				if (currentConfig != 0) {
					// Pair state packs the connection method in the low 4 bits and the channel in
					// the bits above; a zero part in the target keeps the current one. Example:
					// current 0x21 gives conn 1 and channel 2, target 3 gives conn 3 and channel
					// 0, so the result is (2 << 4) + 3 = 0x23.
					int currentConn = currentConfig & 0x0F;
					int currentChannel = currentConfig >> 4;
					Log.d(TAG, "当前currentConfig:" + currentConfig);
					Log.d(TAG, "当前currentConn:" + currentConn + " currentChannel" + currentChannel);
					int targetConfig = Integer.parseInt(initParams[1].toString());
					int targetConn = targetConfig & 0x0F;
					int targetChannel = targetConfig >> 4;
					Log.d(TAG, "传入conn:" + targetConn + " channel" + targetChannel);
					int conn = targetConn == 0 ? currentConn : targetConn;
					int channel = targetChannel == 0 ? currentChannel : targetChannel;
					int conf = (channel << 4) + conn;
					BtState.setPairState(conf);
					Log.d(TAG, "最终连接方式:" + conf);
				} else {
					// There is no prior state here (init reset it to 0 and no config set it), so
					// the caller's value is taken whole.
					BtState.setPairState(Integer.parseInt(initParams[1].toString()));
				}
			}
			if (initParams != null && initParams.length > 3 && initParams[3] != null) {
				BtState.setConnType(Integer.parseInt(initParams[3].toString()));
			}
			if (initParams != null && initParams.length > 4 && initParams[4] != null) {
				BtState.setMode(Integer.parseInt(initParams[4].toString()));
			}
			if (initParams != null && initParams.length > 5 && initParams[5] != null) {
				// Only a real Boolean is accepted; a string such as "true" is logged and ignored.
				if (initParams[5] instanceof Boolean) {
					BtState.setAutoConnect((Boolean) initParams[5]);
				} else {
					Log.w(TAG, "设置初始化扫描参数不正确，应该传入boolean类型数据");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each init gets a fresh callback and selector. Any existing lower-level link is then
		// dropped, scanning stops and cached device items are cleared, so the new session starts
		// empty.
		callback = new ConnectionCallback();
		if (connection != null) {
			connection.unregister();
		}
		connection = new BtDeviceSelector(this, context, callback);
		com.cylalix.bluetooth2.BluetoothManager.disconnect();
		BtState.stopScan();
		BtDeviceSelector.deviceItems.clear();
		return true;
	}

	public boolean disableAdapter() {
		BtDeviceSelector.stopScan();
		return bluetoothAdapter.disable();
	}

	private boolean connectDevice(Object target) {
		Log.d(TAG, "当前配置连接方式:" + BtState.getPairState());
		BluetoothDevice targetDevice = (BluetoothDevice) target;
		// Recorded before connecting because exchangeData builds its statistics key from this
		// address.
		BtState.currentAddress = targetDevice.getAddress();
		System.out.println("targetDevice:" + "btName = " + targetDevice.getName() + "  btAddress = " + targetDevice.getAddress());
		// target must be a BluetoothDevice, or the cast throws ClassCastException.
		boolean succ = com.cylalix.bluetooth2.BluetoothManager.connectWithMode(targetDevice, BtState.getPairState());
		if (succ) {
			// Once the lower layer accepts the request, message 2 goes to the callback and this
			// thread polls BtDeviceSelector.connected for up to 8000 ms. A timeout posts message
			// 3, the same as an immediate refusal.
			callback.obtainMessage(2).sendToTarget();
			long current = SystemClock.elapsedRealtime();
			while (true) { // 等待连接成功
				if (SystemClock.elapsedRealtime() - current > 8000L) {
					succ = false;
					break;
				} else if (BtDeviceSelector.connected) {
					break;
				}
			}
			if (!succ) {
				callback.obtainMessage(3).sendToTarget();
			}
		} else {
			callback.obtainMessage(3).sendToTarget();
		}
		// connecting ends up true only when the link was confirmed within the wait.
		BtState.connecting = succ;
		BtState.stopScan();
		return succ;
	}

	@Override
	public int exchangeData(byte[] sendBuffer, int len, byte[] results, long timeout) {
		// A positive code counts as a successful exchange in the statistics below.
		int code = com.cylalix.bluetooth2.BluetoothManager.sendWithTimeout(sendBuffer, len, results, timeout, false);

		// Stored counts are loaded lazily under the fixed prefix plus address plus pair state, so
		// each device and mode keeps separate statistics.
		if (totalCount == 0) {
			try {
				String btAddress = BtState.currentAddress;
				int pairState = BtState.getPairState();
				SharedPreferences logPrefer = context.getSharedPreferences("TRANSCOMMAND_STATISTICS" + btAddress + pairState, 0);
				totalCount = logPrefer.getInt("total", 0);
				successCount = logPrefer.getInt("success", 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Counting stops at 200 transmissions, and the counts are written every fifth call until
		// then. Example: stored total 4 and success 3, plus a positive code, give success 4 and
		// total 5, which is saved; once the total passes 200 nothing more is written.
		if (code > 0 && totalCount < 200) {
			successCount++;
		}
		totalCount++;
		if (totalCount <= 200 && (totalCount % 5 == 0)) {
			try {
				String btAddress = BtState.currentAddress;
				int pairState = BtState.getPairState();
				SharedPreferences logPrefer = context.getSharedPreferences("TRANSCOMMAND_STATISTICS" + btAddress + pairState, 0);
				SharedPreferences.Editor editor = logPrefer.edit();
				editor.putInt("total", totalCount);
				editor.putInt("success", successCount);
				editor.commit();
				Log.d(TAG, "log comm:" + "TRANSCOMMAND_STATISTICS" + btAddress + pairState);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return code;
	}

	/**
	 * The first entry in list order wins, whether it matches deviceType exactly or is a "*" entry,
	 * so a "*" placed before a specific entry shadows it. connType is parsed as hex, so "21"
	 * becomes 33. With no match, or an exception such as an entry with a null deviceType, the pair
	 * state is left unchanged.
	 */
	private void applyDeviceConfig(String deviceType) {
		try {
			for (int i = 0; i < deviceConfigs.size(); i++) {
				if (deviceType != null) {
					if (deviceType.equals(deviceConfigs.get(i).getDeviceType())) {
						BtState.setPairState(Integer.parseInt(deviceConfigs.get(i).getConnType(), 16));
						Log.d(TAG, "设置PN号:" + deviceType + "连接方式为" + BtState.getPairState());
						return;
					}
				}
				if (deviceConfigs.get(i).getDeviceType().equals("*")) { // 通用配置，则匹配此项
					BtState.setPairState(Integer.parseInt(deviceConfigs.get(i).getConnType(), 16));
					Log.d(TAG, "设置通用连接方式为" + BtState.getPairState());
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 对于setPairState,有两种情况 一:设置蓝牙模式 二:设备型号有预置定义,需要设置预置配置
	 */
	@Override
	public Boolean init(Context context, Object... initParams) {
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		this.context = context;
		// Resetting the pair state first makes applyInitParams treat the session as having no
		// prior mode. If the adapter cannot be enabled, init returns false without loading configs
		// or building the selector.
		BtState.setPairState(0);
		if (!enableAdapter()) {
			return false;
		}
		deviceConfigs = BtConfigXmlUtil.loadConfigs(this.context);
		if (deviceConfigs != null) {
			Log.d(TAG, "匹配本机的总共有" + deviceConfigs.size() + "个配置");
			for (int i = 0; i < deviceConfigs.size(); i++) {
				Log.d(TAG, "配置" + i + ":" + deviceConfigs.get(i));
			}
		}
		applyInitParams(initParams);
		Log.d(TAG, "当前配置连接方式:" + BtState.getPairState());
		if (BtState.isAutoConnect()) {
			// With auto-connect set, the result of starting a scan becomes init's result.
			return startScan();
		}
		return true;
	}

	/**
	 * 取消扫描标识
	 */
	public void setScanEnabled(boolean cancel) {
		// true marks scanning as cancelled in CancelFlag.
		CancelFlag.setCancelled(cancel);
	}

	/**
	 * 使能适配器
	 */
	private boolean enableAdapter() {
		// Enabling is requested only when the adapter is off, then isEnabled is polled for up to
		// 8000 ms on the calling thread; an adapter that is already on returns true at once.
		boolean succ = true;
		if (!bluetoothAdapter.isEnabled()) {
			Log.d(TAG, "蓝牙未开启");
			bluetoothAdapter.enable();
			long current = SystemClock.elapsedRealtime();
			while (!bluetoothAdapter.isEnabled()) {
				if (SystemClock.elapsedRealtime() - current > 8000L) {
					succ = false;
					break;
				}
			}
			if (!succ) {
				Log.d(TAG, "蓝牙开启失败");
			}
		}
		return succ;
	}

	@Override
	public boolean connect(Object target) {
		boolean succ = connectDevice(target);
		if (succ) {
			// The reset makes the next exchangeData reload statistics for the new address and pair
			// state.
			totalCount = 0;
		}
		return succ;
	}

	/**
	 * PN 白名单
	 */
	public boolean isSupportedModel(String deviceType) {
		boolean isSupported = false;
		try {
			if (this.context == null) {
				Log.d(TAG, "音频未初始化");
				return false;
			}
			// Configs are reloaded on every call instead of using deviceConfigs. deviceType is
			// matched case-insensitively, a "*" entry is not a wildcard here, and a null entry met
			// before a match ends the search with false.
			List<BtConfig> tempConfigs = BtConfigXmlUtil.loadConfigs(this.context);
			if (tempConfigs == null) {
				return false;
			}
			if (tempConfigs.size() == 0) {
				return false;
			}
			for (int i = 0; i < tempConfigs.size(); i++) {
				BtConfig tempConfig = tempConfigs.get(i);
				if (tempConfig == null) {
					Log.d(TAG, "当前配置项为空");
					return false;
				}
				String type = tempConfig.getDeviceType();
				if (type != null) {
					if (type.equalsIgnoreCase(deviceType)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSupported;
	}

	@Override
	public Object call(Object[] args) {
		if (args == null) {
			return null;
		} else if (args.length == 4) {
			try {
				// Expects exactly four arguments: a method name, a target object, the argument
				// array and the parameter types. Any other length, or a reflective failure,
				// returns null.
				return ReflectUtils.invokeMethod((String) args[0], args[1], (Object[]) args[2], (Class[]) args[3]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public boolean disconnect() {
		boolean succ = true;
		// Only an active link is torn down: the selector is told the scan finished, then this
		// thread waits up to 30000 ms for BtDeviceSelector.connected to clear. After a timeout
		// connecting stays true, and the progress dialog is dismissed either way.
		if (BtState.connecting) {
			try {
				connection.notifyScanFinished();
				long current = SystemClock.elapsedRealtime();
				while (BtDeviceSelector.connected) {
					if (SystemClock.elapsedRealtime() - current > 30000L) {
						succ = false;
						break;
					}
				}
				BtState.connecting = !succ;
				return succ;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				connection.dismissProgress();
			}
		}
		return true;
	}

	/**
	 * 更新Pn号连接方式并生成配置文件
	 */
	public boolean updateConfigFromNetwork(String results) {
		try {
			if (this.context == null) {
				Log.d(TAG, "蓝牙SDK未初始化");
				return false;
			}
			if (deviceConfigs == null || deviceConfigs.size() == 0) {
				Log.d(TAG, "当前无配置信息,准备保存网络下载的参数");
			} else {
				Log.d(TAG, "当前已有配置信息,准备更新成网络下载的参数");
			}
			if (results != null && results.trim().length() != 0) {
				// Wrapping the text in a root element lets several mobile entries parse as one
				// document.
				results = "<allConfigs>" + results + "</allConfigs>";
				Log.d(TAG, "准备获取所有参数数据");
				List<BtConfig> deviceConfigs = this.parseConfigs(new ByteArrayInputStream(results.getBytes()));
				if (deviceConfigs != null) {
					Log.d(TAG, "总共有" + deviceConfigs.size() + "个配置");
					for (int i = 0; i < deviceConfigs.size(); i++) {
						Log.d(TAG, "配置" + i + ":" + deviceConfigs.get(i));
					}
					// A failed parse keeps the previous configs, and they are still saved below if
					// the cache is available.
					this.deviceConfigs = deviceConfigs;
				}
				if (!BtConfigCache.isAvailable(context)) {
					return false;
				}
				BtConfigCache.save(context, this.deviceConfigs, "mobileConfigs");
				return true;
			} else {
				Log.d(TAG, "网络下载的参数为空，更新配置失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 蓝牙链路透明消息阶段
	 */
	@Override
	public boolean cancel() {
		// Resets the lower-level timeout and waits one second, then sends an empty request with
		// the final flag true into a 300-byte buffer with a 3000 ms timeout. Success needs a
		// return of exactly 10 and a first byte of 0x81.
		com.cylalix.bluetooth2.BluetoothManager.resetTimeout();
		long current = SystemClock.elapsedRealtime();
		// 等待1秒后再发送
		while (SystemClock.elapsedRealtime() - current <= 1000) {
		}
		byte[] cancelData = new byte[300];
		int sendCode = com.cylalix.bluetooth2.BluetoothManager.sendWithTimeout(null, 0, cancelData, 3000, true);
		Log.d(TAG, "cancel return" + ByteUtils2.toHexString(cancelData, sendCode));
		if (sendCode == 10 && ByteUtils2.toHexString(cancelData, 1).equals("81")) {
			return true;
		} else {
			return false;
		}
	}

	public boolean startScan() {
		return BtState.startScan();
	}

	public boolean stopScan() {
		return BtState.stopScan();
	}

	@Override
	public boolean checkSlotStatus() {
		try {
			byte[] buffer = new byte[300];
			com.cylalix.bluetooth2.BluetoothManager.sendCommand(0, buffer);
			// True only if command 0 puts 0x81 in the first byte.
			return buffer[0] == (byte) 0x81 ? true : false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public byte[] powerOn() {
		try {
			byte[] buffer = new byte[300];
			int len = com.cylalix.bluetooth2.BluetoothManager.sendCommand(1, buffer);
			// Exactly the returned length is copied; a negative length throws and is caught,
			// giving null.
			byte[] result = new byte[len];
			System.arraycopy(buffer, 0, result, 0, len);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public boolean powerOff() {
		try {
			byte[] buffer = new byte[300];
			com.cylalix.bluetooth2.BluetoothManager.sendCommand(2, buffer);
			// Reports true whenever command 2 does not throw; the response is not inspected.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean isPaired() {
		// Reflects the connecting flag, which connect sets and disconnect or onDisconnected clear.
		return BtState.connecting;
	}
}
