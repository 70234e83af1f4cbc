/*
 * Connects an audio accessory through a device proxy and picks a Bluetooth connection mode, using
 * a MAC range table and a config server. lookupBtAddress maps a MAC to a device type by searching
 * hex ranges in btdevice.xml. That file is copied once from assets into app storage and replaced
 * when the server offers a newer version. connectAudio and connectByMac both drive the proxy:
 * connectByMac tries modes in a fixed priority order and records each attempt in connectIdentify.
 * All state is static and shared between calls, and the retry dialog works through the
 * dialogAnswered and confirmed flags that connectAudio polls.
 */
package com.cylalix.connector;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import com.cylalix.audio.agent.AudioManager2;
import com.cylalix.bluetooth.manage.util.BtDeviceSelector;
import com.cylalix.bluetooth.manage.util.BtState;
import com.cylalix.e.adapter.DeviceProxy;

public class AudioConnector {

	static String TAG = "ADIPlugin";
	/**
	 * Text last read from the local btdevice.xml; lookupBtAddress reads its version element to
	 * compare it with the server copy.
	 */
	private static String localBtXml = "";
	private static String serverHost = "203.0.113.10";
	private static String serverPort = "5001";
	/**
	 * Initial endpoints built from the starting host and port. Each request method overwrites its
	 * URL with the caller's serverUrl, or rebuilds it from the current serverHost and serverPort
	 * when serverUrl is null.
	 */
	private static String queryParamUrl = "http://" + serverHost + ":"
			+ serverPort + "/DeviceConfigsServer/queryParam";
	private static String uploadUrl = "http://" + serverHost + ":"
			+ serverPort + "/DeviceConfigsServer/uploadUnsupportPhone";
	private static String queryBtAddressUrl = "http://" + serverHost + ":"
			+ serverPort + "/DeviceConfigsServer/queryBtAddress";
	/**
	 * Gate set through setNetworkEnabled; false by default, so no table download, parameter query
	 * or failure upload happens until a caller enables it. connectByMac does not read it.
	 */
	private static boolean networkEnabled = false;
	/**
	 * Result of the most recent am.connectDevice call; being static, it keeps its value between
	 * connectAudio invocations.
	 */
	private static boolean audioConnected = false;
	/**
	 * Default id used by connectAudio for the support check, the parameter match, connectDevice
	 * and the failure upload; setDeviceId replaces it.
	 */
	private static String deviceId = "D20063240";
	/**
	 * Handshake with the retry dialog: connectAudio spins until dialogAnswered becomes true, then
	 * reads confirmed and resets both to false.
	 */
	public static boolean dialogAnswered = false;
	public static boolean confirmed = false;
	/**
	 * Swallows the Back key so the retry dialog can only be closed through its buttons.
	 */
	private static DialogInterface.OnKeyListener keyListener = new BackKeyListener();
	

	/**
	 * Receiver for the "Dialog" broadcast that connectAudio sends; registered by
	 * registerDialogReceiver.
	 */
	static BroadcastReceiver dialogReceiver = new DialogReceiver();
	/**
	 * Five slots describing the last connectByMac run: [0] fixed mode 2, [1] saved best mode, [2]
	 * first missing command, [3] latest later missing command, [4] server mode. Each is reset to
	 * "00" when connectByMac starts.
	 */
	static String[] connectIdentify = { "00", "00", "00", "00", "00" };
		
	public static String getDeviceId(){
		return deviceId;
	}

	/**
	 * Returns the type of the device whose inclusive from/to range holds btMac, or null when btMac
	 * or context is null or no range matches. The local table is tried first. The server is asked
	 * only when networking is enabled and the MAC is absent locally, and its table is used only if
	 * its version sorts higher.
	 */
	public static String lookupBtAddress(String btMac, Context context,
			String serverUrl) {
		
		
		// Also sets the URL that fetchBtXmlFromServer reads later in this call, so it must happen
		// before that fetch.
		if (serverUrl != null) {
			queryBtAddressUrl = serverUrl;
		}else{
			queryBtAddressUrl = "http://"+serverHost+":"+serverPort
					+"/DeviceConfigsServer/queryBtAddress";
		}
		
		if (btMac == null) {
			return null;
		}

		if (context == null) {
			Log.d(TAG, "context is null");
			return null;
		}

		Context appContext = context.getApplicationContext();
		Log.d(TAG, "mac:" + btMac);

		// Colons are stripped and the rest parsed as hex, e.g. "00:1A:7D:DA:71:13" becomes
		// 0x001A7DDA7113; a non-hex character makes parseLong throw NumberFormatException.
		long btLongMac = Long.parseLong(btMac.replaceAll(":", ""), 16);
		Log.d(TAG, "macValue:" + btLongMac);

		boolean isExistLocalXml = localXmlExists(appContext);
		Log.d(TAG, "btdevice.xml exist? " + isExistLocalXml);

		// 从 Asset 拷贝到内部存储
		if (!isExistLocalXml) {
			try {
				InputStream is = appContext.getAssets().open(
						"btMacSection/btdevice.xml");
				saveBtXml(appContext, is);
				Log.d(TAG, "copy btdevice.xml from asset success!");
			} catch (IOException e) {
				Log.e(TAG, "copy btdevice.xml from asset failed!");
				e.printStackTrace();
			}
		}

		// parseBtList returns null for empty text, and containsMac treats a null list as no match.
		localBtXml = readLocalXml(appContext);
		List<BtAddressBean> localBtList = null;
		try {
			localBtList = parseBtList(localBtXml);
		} catch (Exception e) {
			e.printStackTrace();
		}

		boolean containBtAddressInLocal = containsMac(btLongMac, localBtList);
		Log.d(TAG, "local List<BtAdressBean> includes macValue? "
				+ containBtAddressInLocal);
		String devicetype;
		// containsMac has already confirmed a hit, so this loop walks the list again to return the
		// type of the first matching range.
		if(containBtAddressInLocal){
			for(BtAddressBean btAddressBean:localBtList){
				long fromLong = Long.parseLong(btAddressBean.getFrom(),16);
				long ToLong = Long.parseLong(btAddressBean.getTo(),16);
				if(btLongMac >= fromLong && btLongMac<=ToLong){
					devicetype = btAddressBean.getType();
					return devicetype;
				}
			}
		}

		// 判断是否联网
		if (isNetworkEnabled()) {
			if (!containBtAddressInLocal) {
				// 从服务器获取新的数据
				Log.d(TAG, "get bt adress from net.");
				// fetchBtXmlFromServer returns an empty string on any failure; compare then stays
				// 0 and the update is skipped.
				String serverBtXml = fetchBtXmlFromServer();
				int compare = 0;
				if(!"".equals(serverBtXml)){
					// Each version is the text between <version> and </version>, with 9 being the
					// length of "<version>". The two versions are compared as strings, so the
					// server copy wins only when it sorts after the local one, e.g. "2" after "1".
					String netVersion = serverBtXml.substring(serverBtXml.indexOf("<version>") + 9, serverBtXml.indexOf("</version>"));
					String localVersion = localBtXml.substring(localBtXml.indexOf("<version>") + 9, localBtXml.indexOf("</version>"));
					compare = netVersion.compareTo(localVersion);
					Log.d(TAG, "localVersion:"+localVersion);
					Log.d(TAG, "netVersion:"+netVersion);
					Log.d(TAG, "localVersion compare to netVersion:"+compare);
				}
				if (compare > 0) {
					// 用服务器的数据更新本地文件
					Log.d(TAG, "update local btdevice.xml.");
					// The server text is written over btdevice.xml before parsing, so the newer
					// table is kept even if it does not contain this MAC.
					ByteArrayInputStream bais = new ByteArrayInputStream(
							serverBtXml.getBytes());
					List<BtAddressBean> btList = null;
					try {
						saveBtXml(appContext, bais);
						btList = parseBtList(serverBtXml);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// btList stays null if saving or parsing threw, and containsMac then reports
					// no match.
					if (containsMac(btLongMac, btList)) {
						Log.d(TAG, "net List<BtAdressBean> includes macValue.");
						for (BtAddressBean btAddressBean : btList) {
							long fromLong = Long.parseLong(
									btAddressBean.getFrom(), 16);
							long ToLong = Long.parseLong(btAddressBean.getTo(),
									16);
							if (btLongMac >= fromLong && btLongMac <= ToLong) {
								devicetype = btAddressBean.getType();
								return devicetype;
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Asks the config server for parameters for deviceType and this phone's model, and returns the
	 * response body. Returns an empty string if the request fails or BasicResponseHandler rejects
	 * a status of 300 or above. Timeouts are 3 s to connect and 10 s to read.
	 */
	public static String queryParams(String deviceType, String serverUrl) {
		if (serverUrl != null) {
			queryParamUrl = serverUrl;
		}else{
			queryParamUrl = "http://"+serverHost+":"+serverPort
					+"/DeviceConfigsServer/queryParam";
		}
		String phoneType = Build.MODEL; // 设备型号
		Log.d(TAG, "phone type: " + phoneType);
		String response = "";
		DefaultHttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setIntParameter("http.connection.timeout", 3000);
		httpClient.getParams().setIntParameter("http.socket.timeout", 10000);
		try {
			String url = queryParamUrl;
			// Only the model is URL-encoded; deviceType is appended as given, so it must already
			// be URL-safe.
			url += "?type=" + deviceType + "&model="
					+ URLEncoder.encode(phoneType, "utf-8");
			HttpGet httpGetRequest = new HttpGet(url);
			response = httpClient.execute(httpGetRequest, new BasicResponseHandler());
			// BasicResponseHandler decodes a body with no declared charset as ISO-8859-1;
			// re-encoding with that charset recovers the raw bytes, which are then decoded as
			// UTF-8.
			response = new String(response.getBytes("ISO-8859-1"), "utf-8");
			Log.d(TAG, "connect server success.");
		} catch (Exception e) {
			Log.d(TAG, "connect server fail.");
			e.printStackTrace();
		} finally {
			// A new client is built per call, and shutting down its connection manager releases
			// its connections on both success and failure.
			httpClient.getConnectionManager().shutdown();
		}
		return response;
	}

	/**
	 * Reports this phone's model, manufacturer and OS release, plus commType and deviceType, to
	 * the server. Returns the decoded response body, or an empty string on failure. Timeouts are
	 * 1.5 s to connect and 5 s to read.
	 */
	public static String uploadUnsupportPhone(String commType,
			String deviceType, String serverUrl) {
		if (serverUrl != null) {
			uploadUrl = serverUrl;
		}else{
			uploadUrl = "http://"+serverHost+":"+serverPort
					+"/DeviceConfigsServer/uploadUnsupportPhone";
		}
		String phoneType = Build.MODEL; // 设备型号
		String phoneManufacturer = Build.MANUFACTURER; // 设备制造商
		String phoneOSVersion = Build.VERSION.RELEASE; // Android系统版本号
		String response = "";

		DefaultHttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setIntParameter("http.connection.timeout", 1500);
		httpClient.getParams().setIntParameter("http.socket.timeout", 5000);
		try {
			String url = uploadUrl;
			// commType and deviceType are not encoded, unlike the Build values, so callers must
			// pass URL-safe strings.
			url += "?model=" + URLEncoder.encode(phoneType, "utf-8")
					+ "&factory=" + URLEncoder.encode(phoneManufacturer, "utf-8")
					+ "&OSVersion=" + URLEncoder.encode(phoneOSVersion, "utf-8")
					+ "&commType=" + commType + "&deviceType=" + deviceType;
			HttpGet httpGetRequest = new HttpGet(url);
			response = httpClient.execute(httpGetRequest, new BasicResponseHandler());
			response = new String(response.getBytes("ISO-8859-1"), "utf-8");
			Log.d(TAG, "Upload Unsupport Phone："+response);
			Log.d("HttpClientConnector", "connect server success.");
		} catch (Exception e) {
			Log.d("HttpClientConnector", "connect server fail.");
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return response;
	}

	/**
	 * Registers the shared dialogReceiver for the "Dialog" action; connectAudio calls this every
	 * time it is about to show the retry dialog.
	 */
	public static void registerDialogReceiver(Context context) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Dialog");
		context.registerReceiver(dialogReceiver, intentFilter);
	}

	/**
	 * Copies the whole stream into app-private btdevice.xml, replacing earlier content (mode 0 is
	 * Context.MODE_PRIVATE), and closes both streams after the copy.
	 */
	private static void saveBtXml(Context context, InputStream inputStream)
			throws IOException {
		FileOutputStream outputStream = context.openFileOutput("btdevice.xml",
				0);
		byte[] buf = new byte[1024];
		int len;
		while ((len = inputStream.read(buf)) != -1) {
			outputStream.write(buf, 0, len);
		}
		outputStream.flush();
		outputStream.close();
		inputStream.close();
		return;
	}

	public static void setDeviceId(String deviceId) {
		AudioConnector.deviceId = deviceId;
	}

	public static void setNetworkEnabled(boolean networkEnabled) {
		AudioConnector.networkEnabled = networkEnabled;
	}
	
	// 将 value 写入配对状态的高 4 位，保留原有的低 4 位
	private static boolean applyPairNibble(int value) {
        try {
            // Example: value 5 with a current state of 0x03 gives 5*16 + 3 = 83 (0x53); returns
            // false if BtState throws.
            BtState.setPairState(value * 16 + (BtState.getPairState() & 15));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

	/**
	 * Checks every range without stopping at the first hit; both ends are inclusive and parsed as
	 * hex, so a malformed from or to throws NumberFormatException.
	 */
	private static boolean containsMac(long btLongMac, List<BtAddressBean> btList) {

		boolean containsBtMac = false;

		if (btList == null) {
			Log.d(TAG, "蓝牙列表为空");
			return false;
		}

		for (BtAddressBean btAddressBean : btList) {
			long fromLong = Long.parseLong(btAddressBean.getFrom(), 16);
			long ToLong = Long.parseLong(btAddressBean.getTo(), 16);
			if (btLongMac >= fromLong && btLongMac <= ToLong) {
				containsBtMac = true;
			}
		}

		return containsBtMac;

	}
	
	/**
	 * Splits mode into low and high nibbles through BluetoothParamUtil. It stores the low one as
	 * the pair state and puts the high one above it with applyPairNibble; if the nibbles are 2 and
	 * 1, the state ends as 1*16 + 2 = 0x12. Success needs both proxy.connect returning true and
	 * BtDeviceSelector.connected being true after the pause.
	 */
	private static boolean connectWithMode(Context context, DeviceProxy<?, ?, ?> proxy, String btMac, BluetoothDevice btDevice, int mode) {
        boolean ret = false;
        int lvalue = BluetoothParamUtil.getLow4Bits(mode);
        int hvalue = BluetoothParamUtil.getHigh4Bits(mode);
        BtState.setPairState(lvalue);
        applyPairNibble(hvalue);
        ret = proxy.connect(btDevice);
        try {
            // Waits 200 ms before BtDeviceSelector.connected is read; an interrupt only shortens
            // the wait.
            Thread.sleep(200L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (ret && BtDeviceSelector.connected) {
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }

	/**
	 * Connects audio through the proxy's AudioManager2 delegate and returns whether it succeeded.
	 * A fail.xml file in app storage marks an earlier failure: with showDialog the user is asked
	 * and a confirm retries, while without it the method returns false at once. With no marker,
	 * missing parameters may be fetched from the server before connecting, and a failure creates
	 * the marker.
	 */
	public static boolean connectAudio(DeviceProxy<?, ?, ?> proxy,
			Context context, boolean showDialog) {
		boolean result = false;
		try {
			// A delegate that is not an AudioManager2 throws ClassCastException, which the catch
			// at the end turns into false.
			AudioManager2 am = (AudioManager2) proxy.getDelegate();
			String deviceIDTemp = AudioConnector.getDeviceId();
			Log.e(TAG, "设备型号:"+android.os.Build.MODEL);
			Context appContext = context.getApplicationContext();
			String path = appContext.getFilesDir().getAbsolutePath()
					+ "/fail.xml";
			File file = new File(path);
			if (file.exists()) {
				if (showDialog) {
					Log.d(TAG, "检测到上次连接失败，弹出提示框");
					registerDialogReceiver(context);
					context.sendBroadcast(new Intent("Dialog"));
					// Polls every 10 ms, with no timeout, until the dialog's listeners set
					// dialogAnswered.
					while (dialogAnswered == false) {
						Thread.sleep(10L);
					}
					// Reset so the next dialog waits for a fresh answer.
					dialogAnswered = false;
					if (confirmed == false) {
						Log.d(TAG, "choose cancel");
						return false;
					} else if (confirmed == true) {
						Log.d(TAG, "choose confirm");
						// Deleting the marker first sends the recursive call down the normal
						// connect path. That call's return value is discarded, so this call's
						// result comes from the audioConnected value it leaves behind.
						file.delete();
						confirmed = false;
						connectAudio(proxy, context, showDialog);
					}
				} else {
					Log.d(TAG, "检测到上次连接失败，不再进行连接尝试");
					return false;
				}
			} else {
				// When the delegate reports deviceIDTemp unsupported, parameters are fetched only
				// if both the setNetworkEnabled gate and a live Wi-Fi or mobile connection are
				// present.
				if (am.isDeviceSupported(deviceIDTemp)) {
					Log.d(TAG, "本地有参数");
				} else {
					Log.d(TAG, "本地无参数");
					if (isNetworkEnabled()) {
						if (isNetworkAvailable(context)) {
							Log.d(TAG, "准备从网络获取参数");
							// Uses a fixed query URL. The reply is applied only if it contains
							// deviceIDTemp, and the empty string from a failed request never does.
							String responseContent50 = queryParams("1",
									"http://203.0.113.10:5001/DeviceConfigsServer/queryParam");
							String responseContent = responseContent50;
							if (responseContent != null && responseContent.contains(deviceIDTemp)) {
								Log.d(TAG, "网络下载参数成功,准备更新到本地");
								boolean sync = am.updateConfigs(responseContent);
								Log.d(TAG, "音频参数设置给ADI是否成功：" + sync);
							} else {
								Log.d(TAG, "网络上未找到参数");
							}
						}
					}
				}
				Log.d(TAG, "准备进行音频连接");
				am.initAudio();
				audioConnected = am.connectDevice(new Object[] { deviceIDTemp });
			}
			if (audioConnected == false) {
				// The marker makes the next connectAudio call ask, or give up, before trying
				// again.
				file.createNewFile();
				Log.d(TAG, "连接失败");
				if (isNetworkEnabled()) {
					UnsupportedPhoneUploader upload = new UnsupportedPhoneUploader(
							deviceIDTemp);
					upload.start();
				}
			}
			if (audioConnected) {
				Log.d(TAG, "音频连接成功");
				result = true;
			} else {
				Log.d(TAG, "音频连接失败");
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "音频连接出现异常");
			result = false;
		}
		return result;
	}

	/**
	 * Stores the name in BtState, then hands it to setConnFromConfig through reflectSetConn;
	 * returns whether that reflective call succeeded.
	 */
	public static boolean bindDeviceName(DeviceProxy<?, ?, ?> proxy,
			String deviceName) {
		
		BtState.setLastDeviceName(deviceName);
		return reflectSetConn(proxy,deviceName);		
	}

	/**
	 * Tries connection modes for btMac in priority order and returns true at the first success,
	 * saving the winning mode through BluetoothParamUtil. Returns false for a null or empty MAC or
	 * when no remote device is returned.
	 */
	public static boolean connectByMac(DeviceProxy<?, ?, ?> proxy,
			String btMac, Context context) {
		boolean ret = false;
		connectIdentify[0] = "00";
		connectIdentify[1] = "00";
		connectIdentify[2] = "00";
		connectIdentify[3] = "00";
		connectIdentify[4] = "00";
		if (btMac == null)
			return ret;
		if (btMac.length() == 0)
			return ret;
		BluetoothDevice btDevice = BtState.adapter.getRemoteDevice(btMac);
		if (btDevice == null) {
			Log.d(TAG, "无法找到MAC对应的设备");
			return ret;
		}

		// Baseline pair state before any attempt: 0 with 5 in the high nibble, i.e. 5*16 + 0 = 80
		// (0x50).
		BtState.setPairState(0);
		applyPairNibble(5);

		// 系统版本 4.1.2 且内核版本 3.4.5 的设备固定使用连接方式 2
		String osVersion = android.os.Build.VERSION.RELEASE;
		String kernelVersion = readKernelVersion();
		Log.d(TAG, "系统版本:" + osVersion + "\n内核版本:" + kernelVersion);
		// OS 4.1.2 with kernel 3.4.5 tries only mode 2 here. If that fails, the local modes are
		// skipped and control goes straight to the server step below.
		if (osVersion.trim().equalsIgnoreCase("4.1.2") && kernelVersion.trim().equalsIgnoreCase("3.4.5")) {			
			connectIdentify[0] = "02";
			ret = connectWithMode(context, proxy, btMac, btDevice, 2);
			if (ret) {
				Log.d(TAG, "connectIdentify:" + Arrays.toString(connectIdentify));
				return ret;
			}
		}else{
			// 本地是否存在配置参数
			boolean hasLocalConfig = BluetoothParamUtil.hasBluetoothConfig(context);
			int localBestConfigValue = 0;
			// The saved best mode is tried first only if it is positive and logTransStatistics
			// approves it, and it is saved again on success.
			if (hasLocalConfig) {
				localBestConfigValue = BluetoothParamUtil.getConfigValue(context, btMac);
				Log.d(TAG, "存在本地参数:" + localBestConfigValue);
			
				if (localBestConfigValue > 0 && BluetoothParamUtil.logTransStatistics(context, btMac,
						localBestConfigValue)) {
					connectIdentify[1] = String.valueOf(localBestConfigValue);
					ret = connectWithMode(context, proxy, btMac, btDevice,
							localBestConfigValue);
					if (ret)
						BluetoothParamUtil.saveConfigValue(context, btMac,
								localBestConfigValue, ret);
					if (ret){
						Log.d(TAG, "connectIdentify:" + Arrays.toString(connectIdentify));
						return ret;
					}
				}else if(BluetoothParamUtil.isUploaded(context,btMac,localBestConfigValue)){					
				}else{						
					// Reached when the saved mode was not tried and isUploaded reports it has not
					// been sent yet.
					BluetoothParamUtil.uploadLowSuccessPhone(context, btMac, localBestConfigValue);
				}
			}	
			
			// Each positive entry is tried in order until one connects, and each failure is
			// reported with uploadConnFailedPhone. Slot 2 holds entry 0 and slot 3 the latest
			// later entry, so [4, 0, 9] with 4 failing leaves "4" in slot 2 and "9" in slot 3.
			int[] commands = BluetoothParamUtil.getMissingCommands(context, btMac);
			if (commands != null && commands.length > 0) {
				for (int i = 0; i < commands.length; i++) {
					if (commands[i] > 0) {
						Log.d(TAG, "本地测试：尝试连接方式:" + commands[i]);
						if (i == 0) {
							connectIdentify[2] = String.valueOf(commands[i]);
						} else {
							connectIdentify[3] = String.valueOf(commands[i]);
						}
						ret = connectWithMode(context, proxy, btMac, btDevice,
								commands[i]);
						if (!ret)
							BluetoothParamUtil.uploadConnFailedPhone(context,
									btMac, commands[i]);
						if (ret) {
							BluetoothParamUtil.saveConfigValue(context, btMac,
									commands[i], ret);
							break;
						}
					}
				}
				if (ret) {
					Log.d(TAG, "connectIdentify:" + Arrays.toString(connectIdentify));
					return ret;
				}
			}
		}		
		
		// 判断是否联网
		if (isNetworkAvailable(context)){
			Integer netCommand = BluetoothParamUtil.queryBtParam(btMac);
			if (netCommand != null && netCommand > 0){				
				connectIdentify[4] = String.valueOf(netCommand);
				ret = connectWithMode(context, proxy, btMac, btDevice,
						netCommand);
				if (ret)
					BluetoothParamUtil.saveConfigValue(context, btMac,
							netCommand, ret);
				Log.d(TAG, "connectIdentify:" + Arrays.toString(connectIdentify));
				return ret;
			}
		}
		Log.d(TAG, "connectIdentify:" + Arrays.toString(connectIdentify));
		return ret;
	}

	public static String getServerHost() {
		return serverHost;
	}

	/**
	 * Takes effect the next time a request method rebuilds its URL from a null serverUrl; the
	 * fixed query URL inside connectAudio does not change.
	 */
	public static void setServerHost(String serverHost) {
		AudioConnector.serverHost = serverHost;
	}

	/**
	 * Reads the field declared as a in DeviceProxy from proxy, then calls
	 * setConnFromConfig(String) on the object it holds, with access checks turned off. Returns
	 * false for any reflection failure, a null field value, or an exception thrown by the method,
	 * which arrives wrapped in InvocationTargetException.
	 */
	private static boolean reflectSetConn(final DeviceProxy proxy,final String deviceName){
		
		boolean result = true;
		try {
			Field delegate = DeviceProxy.class.getDeclaredField("a");
			delegate.setAccessible(true);

			Object delegateObj = delegate.get(proxy);

			Method setConnFromConfig = delegateObj.getClass()
					.getDeclaredMethod("setConnFromConfig", String.class);

			setConnFromConfig.setAccessible(true);

			setConnFromConfig.invoke(delegateObj, deviceName);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} 
		return result;
	}
	
	public static String getServerPort() {
		return serverPort;
	}

	/**
	 * Builds a non-cancelable alert on the application context, whose buttons hand off to
	 * PositiveClickListener and NegativeClickListener. An application context has no window token,
	 * so the dialog uses the TYPE_SYSTEM_ALERT window type. That type needs the
	 * SYSTEM_ALERT_WINDOW permission, or show() throws.
	 */
	static void showRetryDialog(Context context) {
		Log.e(TAG, "show dialog");

		AlertDialog.Builder builder = new AlertDialog.Builder(
				context.getApplicationContext()).setTitle("提示")
				.setOnKeyListener(keyListener).setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage("上次音频连接失败，是否重试连接？");
		// 点击确定
		builder.setPositiveButton("确定", new PositiveClickListener(context));
		// 点击取消
		builder.setNegativeButton("取消", new NegativeClickListener(context));
		AlertDialog dialog = builder.create();
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static void setServerPort(String serverPort) {
		AudioConnector.serverPort = serverPort;
	}

	/**
	 * Pull-parses the table into beans: each <device> start creates a bean with its type
	 * attribute, <from> and <to> take the following text, and </device> adds the bean. For
	 * example, <device type="X"><from>001A7D000000</from><to>001A7DFFFFFF</to></device> gives one
	 * bean. Returns null for null or blank input.
	 */
	private static List<BtAddressBean> parseBtList(String btMacXml)
			throws IOException, XmlPullParserException {
		if (btMacXml == null || btMacXml.trim().length() == 0) {
			Log.d(TAG, "传入的String为空");
			return null;
		}
		List<BtAddressBean> btAddressBeans = null;
		BtAddressBean btAddressBean = null;
		// 获取一个XmlPullParser解析器
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(new StringReader(btMacXml)); // 设置输入流

		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				// START_DOCUMENT is the first event for any input, so the list exists before any
				// </device> is added.
				btAddressBeans = new ArrayList<BtAddressBean>();
				break;
			case XmlPullParser.START_TAG:
				if ("device".equals(parser.getName())) {
					btAddressBean = new BtAddressBean();
					btAddressBean.setType(parser.getAttributeValue(null, "type"));
				} else if ("from".equals(parser.getName())) {
					// Moves onto the element's text node so getText returns the hex value rather
					// than the tag name.
					parser.next();
					btAddressBean.setFrom(parser.getText());
				} else if ("to".equals(parser.getName())) {
					parser.next();
					btAddressBean.setTo(parser.getText());
				}
				break;
			case XmlPullParser.END_TAG:
				if ("device".equals(parser.getName())) {
					btAddressBeans.add(btAddressBean);
				}
				break;
			default:
				break;
			}

			event = parser.next();
		}
		return btAddressBeans;
	}

	public static boolean isNetworkEnabled() {
		return networkEnabled;
	}

	/**
	 * True when Wi-Fi or mobile data reports CONNECTED; other network types are not checked.
	 */
	private static boolean isNetworkAvailable(Context context) {
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);

		boolean wifiIsConnected = false;
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiInfo != null
				&& wifiInfo.getState() == NetworkInfo.State.CONNECTED) {
			wifiIsConnected = true;
		}

		Log.d(TAG, "wifi是否连接：" + String.valueOf(wifiIsConnected));

		boolean gprsIsConnected = false;
		NetworkInfo gprsInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (gprsInfo != null
				&& gprsInfo.getState() == NetworkInfo.State.CONNECTED) {
			gprsIsConnected = true;
		}
		Log.d(TAG, "gprs是否连接：" + String.valueOf(gprsIsConnected));

		result = wifiIsConnected || gprsIsConnected;

		return result;
	}

	/**
	 * Joins the five slots with no separator and no padding, e.g. "00","3","7","00","00" gives
	 * "00370000".
	 */
	public static String getConnectIdentify() {
		String identify = "";
		for (String str : connectIdentify) {
			identify += str;
		}
		return identify;
	}

	/**
	 * Checks only that the file exists; an empty file still counts as present and is not copied
	 * again.
	 */
	private static boolean localXmlExists(Context context) {
		boolean result = false;
		String path = context.getApplicationContext().getFilesDir()
				.getAbsolutePath()
				+ "/btdevice.xml";
		System.out.println("path:" + path);
		File file = new File(path);
		result = file.exists();

		return result;
	}

	/**
	 * Reads all of btdevice.xml using the platform default charset; returns an empty string if the
	 * file is missing or a read fails.
	 */
	private static String readLocalXml(Context context) {
		String result = "";
		try {
			FileInputStream inputStream = context.openFileInput("btdevice.xml");
			byte[] buf = new byte[1024];
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int len;
			while ((len = inputStream.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			inputStream.close();
			bos.close();
			byte[] data = bos.toByteArray();
			result = new String(data);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns the token after the first "version " in /proc/version, e.g. "Linux version 3.4.5
	 * (gcc) #1" gives "3.4.5". Returns an empty string when the file cannot be opened.
	 * connectByMac compares the result with "3.4.5" exactly.
	 */
	private static String readKernelVersion() {
		FileInputStream fileInputStream;
		try {
			fileInputStream = new FileInputStream("/proc/version");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return "";
		}
		BufferedReader redBufferedReader = new BufferedReader(
				new InputStreamReader(fileInputStream), 8192);
		String contentString = "";
		try {
			String line = "";
			while ((line = redBufferedReader.readLine()) != null) {
				contentString += line;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				redBufferedReader.close();
				fileInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String versionString = "";
		try {
			// Reference comparison: it is true once any line has been appended, because += builds
			// a new String.
			if (contentString != "") {
				int begin = contentString.indexOf("version ")
						+ "version ".length();
				String temp = contentString.substring(begin);
				int end = temp.indexOf(" ");
				// If no space follows the version, indexOf gives -1, substring throws, and the
				// catch leaves the result empty.
				versionString = temp.substring(0, end);
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return versionString;
	}

	/**
	 * GETs the queryBtAddressUrl set by lookupBtAddress and returns the body decoded as UTF-8.
	 * Returns an empty string on any failure or error status. Timeouts are 1.5 s to connect and 5
	 * s to read.
	 */
	private static String fetchBtXmlFromServer() {
		String serverBtXml = "";
		DefaultHttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setIntParameter("http.connection.timeout", 1500);
		httpClient.getParams().setIntParameter("http.socket.timeout", 5000);
		try {
			HttpGet httpGetRequest = new HttpGet(queryBtAddressUrl);
			serverBtXml = httpClient.execute(httpGetRequest, new BasicResponseHandler());
			serverBtXml = new String(serverBtXml.getBytes("ISO-8859-1"),
					"utf-8");
			Log.d(TAG, "connect server success.");
		} catch (Exception e) {
			Log.d(TAG, "connect server fail.");
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return serverBtXml;
	}
}
