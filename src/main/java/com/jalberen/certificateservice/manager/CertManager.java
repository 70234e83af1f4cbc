/*
 * Checks whether the stored certificate expiry time is due and, if it is, fetches a newer
 * certificate over the shared SocketClient. A successful connect triggers a check request, and its
 * reply is a new expiry string. An update request is sent only if that string is still in the
 * future. The update reply's bytes are passed to CertFileWriter, and the expiry string from the
 * check step is saved. requestType records which request is in flight, so onData knows how to read
 * each reply.
 */
package com.jalberen.certificateservice.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jalberen.certificateservice.callback.CertCallback;
import com.jalberen.certificateservice.model.ServerInfo;
import com.jalberen.certificateservice.cache.CertFileWriter;
import com.jalberen.certificateservice.cache.PrefsHelper;
import com.jalberen.certificateservice.socket.SocketClient;
import com.jalberen.certificateservice.socket.SocketClientApi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CertManager {
    /**
     * Expiry strings must be exactly as long as this pattern (12 characters), or isExpired treats
     * them as due without parsing.
     */
    private static final String DATE_PATTERN = "yyyyMMddHHmm";
    public static final String TYPE_CHECK = "check";
    public static final String TYPE_UPDATE = "update";
    private ServerInfo serverInfo;
    private SocketClient socketClient;
    private Context context;
    /**
     * Expiry string read from storage when checkCertificate starts; it is compared with the
     * server's answer so an unchanged certificate is skipped.
     */
    private String expireDate;
    /**
     * Expiry string from the check reply, kept until the update reply arrives and then saved, so
     * an update must follow a check.
     */
    private String serverResponse;
    /**
     * Holds TYPE_CHECK or TYPE_UPDATE and is set just before each send; onData ignores replies
     * while it holds anything else.
     */
    private String requestType;


    private static CertManager instance;

    /**
     * Lazily creates the one shared manager on first call; later calls return the same object.
     */
    public static CertManager getInstance() {
        if (instance == null) {
            synchronized (CertManager.class) {
                if (instance == null) {
                    instance = new CertManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before checkCertificate: without a serverInfo the check does nothing and no
     * callback fires, and the update step needs the stored context. The passed object itself is
     * changed, and this manager is returned for chaining.
     */
    public CertManager init(Context context, ServerInfo serverInfo) {
        this.context = context;
        PrefsHelper.init(context);
        this.serverInfo = serverInfo;
        // The settings jft.certHost and jft.certPort, where set, replace the given address.
        serverInfo.setHost(System.getProperty("jft.certHost", serverInfo.getHost()));
        serverInfo.setPort(Integer.getInteger("jft.certPort", serverInfo.getPort()));
        return this;
    }


    /**
     * When the stored expiry is not due, reports onNoUpdate at once without any network use;
     * otherwise the listener below runs on the main thread through SocketClient's handler.
     */
    public void checkCertificate(CertCallback callback) {
        if (serverInfo != null) {
            expireDate = PrefsHelper.getString("cer_expire_date");
            if (isExpired(expireDate)) {
                socketClient = SocketClient.getInstance();
                // Only host and port are copied for the socket; the token stays here and is
                // appended by requestCheck and requestUpdate.
                socketClient.configure(new ServerInfo(serverInfo.getHost(), serverInfo.getPort()), new SocketClientApi.SocketListener() {
                    @Override
                    public void onConnectStatus(boolean isConnected) {
                        Log.d(SocketClient.TAG, "Socket server connect status = " + isConnected);
                        if (isConnected) {
                            requestCheck();
                        } else {
                            Log.e(SocketClient.TAG, "Socket server connect fail");
                        }
                    }

                    @Override
                    public void onData(byte[] bytes) {
                        if (TYPE_CHECK.equals(requestType)) {
                            Log.d(SocketClient.TAG, "Socket receive 检查更新结果：" + bytes);
                            // Decoded with the platform charset and trimmed; an empty reply ends
                            // the flow with no callback.
                            String msg = new String(bytes).trim();
                            if (!TextUtils.isEmpty(msg)) {
                                serverResponse = msg;
                                if (expireDate.equals(serverResponse)) {
                                    Log.d(SocketClient.TAG, "Socket check 证书过期时间与上次相同，无需更新");
                                    socketClient.disconnect();
                                    if (callback != null) {
                                        callback.onNoUpdate();
                                    }
                                } else {
                                    Log.d(SocketClient.TAG, "Socket receive 检查更新结果：" + bytes);
                                    // isExpired is true for a past, empty or wrongly sized server
                                    // date, so an update is requested only when the new expiry is
                                    // still ahead; a 10-character reply counts as due and ends in
                                    // onNoUpdate.
                                    boolean update = !isExpired(msg);
                                    if (update) {
                                        requestUpdate();
                                    } else {
                                        Log.d(SocketClient.TAG, "Socket check 检查更新比对证书过期时间->无需更新");
                                        socketClient.disconnect();
                                        if (callback != null) {
                                            callback.onNoUpdate();
                                        }
                                    }
                                }
                            }

                        } else if (TYPE_UPDATE.equals(requestType)) {
                            // The connection is closed before saving, and the saved expiry comes
                            // from the check reply, not from these bytes.
                            socketClient.disconnect();
                            PrefsHelper.saveString("cer_expire_date", serverResponse);
                            Log.d(SocketClient.TAG, "Socket receive 更新证书内容:\n " + bytes);
                            CertFileWriter.write(context, bytes);
                            if (callback != null) {
                                callback.onUpdated();
                            }
                        }
                    }

                    @Override
                    public void onDisconnected() {
                        Log.d(SocketClient.TAG, "Socket connect disconnect");
                    }

                    @Override
                    public void onError(String errorMsg) {
                        // Socket errors go straight to the caller; nothing is retried here.
                        Log.d(SocketClient.TAG, "Socket connect error = " + errorMsg);
                        if (callback != null) {
                            callback.onError(errorMsg);
                        }
                    }
                });
                Log.d(SocketClient.TAG, "Socket init 尝试连接CER服务");
                socketClient.connect();
            } else {
                if (callback != null) {
                    callback.onNoUpdate();
                }
            }
        }
    }


    /**
     * Sends check|token; if the socket is not connected it reconnects instead, and the resulting
     * onConnectStatus call leads back here.
     */
    private void requestCheck() {
        if (socketClient.isConnected()) {
            requestType = TYPE_CHECK;
            Log.d(SocketClient.TAG, "Socket 检查更新");
            socketClient.send(requestType + "|" + serverInfo.getToken());//检查更新
        } else {
            Log.d(SocketClient.TAG, "Socket 服务未连接");
            socketClient.connect();
        }
    }

    /**
     * Same as requestCheck but sends update|token; a reconnect here leads to requestCheck, not to
     * an update.
     */
    private void requestUpdate() {
        if (socketClient.isConnected()) {
            requestType = TYPE_UPDATE;
            Log.d(SocketClient.TAG, "Socket 更新下载");
            socketClient.send(requestType + "|" + serverInfo.getToken());//更新下载
        } else {
            Log.d(SocketClient.TAG, "Socket 服务未连接");
            socketClient.connect();
        }
    }

    /**
     * Returns true for null or empty input, for a length other than 12, or when now is after the
     * parsed time. A value that fails to parse returns false, so it is not treated as due. Both
     * times use the default time zone.
     */
    public boolean isExpired(String expireDateString) {
        Log.d(SocketClient.TAG, "expireDateString " + expireDateString);
        if (TextUtils.isEmpty(expireDateString)) {
            Log.d(SocketClient.TAG, "本地没有过期日期，发起更新查询");
            return true;
        } else if (expireDateString.length() != DATE_PATTERN.length()) {
            Log.d(SocketClient.TAG, "过期日期数据异常，重新发起更新查询");
            return true;
        }
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTime(new Date());
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN, Locale.ENGLISH);
        try {
            Date expireDate = dateFormat.parse(expireDateString);
            Calendar expireCal = Calendar.getInstance();
            expireCal.setTime(expireDate);
            boolean isExpireDate = currentDate.after(expireCal);
            if (isExpireDate) {
                Log.d(SocketClient.TAG, "当前时间大于过期时间，发起更新查询");
                return true;
            } else {
                //没过期，比较更新临界点时间
                Log.d(SocketClient.TAG, "当前时间小于过期时间，比较更新临界点时间");
                Calendar updateCal = Calendar.getInstance();
                updateCal.setTime(expireDate);
                updateCal.add(Calendar.DAY_OF_MONTH, 0);
                isExpireDate = currentDate.after(updateCal);
                if (isExpireDate) {
                    Log.d(SocketClient.TAG, "当前时间大于更新临界点时间，发起更新下载");
                    return true;
                } else {
                    Log.d(SocketClient.TAG, "当前时间小于更新临界点时间，无需更新查询");
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }
}
