/*
 * Sends the app's HTTP requests through one shared OkHttp client and turns the replies into typed
 * response models, delivering each result on the main thread. A request model is routed by its
 * method to a GET with a query string or to a POST body; both are built by reading the model's
 * FieldFlags-tagged fields through reflection. enqueueCall then finds the response class by name
 * and judges success from the return code of that model's family. The static client and
 * main-thread Handler are built by initClient when the singleton is first created, and rebuilt by
 * reloadClient after a certificate update, so TLS trust follows the newest certificate file. File
 * downloads reuse the same client, stream to disk, report progress and honor a shared cancel flag.
 */
package com.jalberen.jft.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalberen.certificateservice.callback.CertCallback;
import com.jalberen.certificateservice.manager.CertManager;
import com.jalberen.certificateservice.model.ServerInfo;
import com.jalberen.certificateservice.cache.CertFileWriter;
import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.activity.BaseActivity;
import com.jalberen.jft.activity.LoginActivity;
import com.jalberen.jft.annotation.FieldFlags;
import com.jalberen.jft.annotation.FieldMarker;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.model.ResponseModel.AppServerResponseModel;
import com.jalberen.jft.model.ResponseModel.FileServerResponseModel;
import com.jalberen.jft.model.ResponseModel.LotteryServerResponseModel;
import com.jalberen.jft.model.ResponseModel.TradeServerResponseModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;

import org.json.JSONObject;

public class HttpRequestManager {
    /**
     * Overwritten from the jft.baseUrl system property on every serverUrl call, so it holds
     * whatever value was read last rather than a fixed setting.
     */
    public static String baseUrl = "";

    /**
     * Both methods are invoked through mainHandler, so they run on the main thread. errorCode is
     * either the server's own return code or a local code such as RequestError or
     * SocketTimeOutError.
     */
    public interface ResponseCallback<T> {
        void onSuccess(T responseObject);

        void onError(String errorCode, String errorMsg);
    }

    /**
     * Every listener call is posted to the main thread. onProgress gets a whole-number percentage
     * computed from bytes written against the response's Content-Length.
     */
    public interface DownloadListener {
        void onProgress(int progress);

        void onDownloaded(File file);

        void onFailure(Exception e);
    }

    /**
     * Shared by every request and download, and replaced as a whole by initClient. Calls already
     * created keep the client instance they were built from.
     */
    public static OkHttpClient client;

    /**
     * Values are in seconds and are applied when initClient builds the client. A read slower than
     * READ_TIMEOUT surfaces as SocketTimeoutException.
     */
    public static final int CONNECT_TIMEOUT = 10;
    public static final int READ_TIMEOUT = 40;
    public static final int WRITE_TIMEOUT = 20;
    public static final String entKey = "entkey";
    public static final String expKey = "expkey";

    private final String dataKey = "data";
    private final String expDataKey = "expdata";
    private final String entSignKey = "entsign";
    private static String placeholder = "";
    /**
     * Bound to the main looper and used for every callback, because OkHttp runs onFailure and
     * onResponse on its own worker threads.
     */
    private static Handler mainHandler;

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and class initialization
     * guarantees the constructor runs once even with concurrent callers.
     */
    private static class InstanceHolder {
        private static final HttpRequestManager INSTANCE = new HttpRequestManager();
    }

    /**
     * Called after a certificate update so that the next requests use a trust store loaded from
     * the new certificate file. A fresh InMemorySessionStore instance is attached to the rebuilt
     * client.
     */
    static void reloadClient(){
        initClient();
    }

    /**
     * The static client only exists after this constructor (or reloadClient) has run, so
     * getInstance must be called before anything touches client.
     */
    private HttpRequestManager() {
        initClient();
    }

    private static void initClient() {
        // NO_PROXY makes requests ignore any system proxy. buildSslSocketFactory throws
        // RuntimeException if the certificates cannot be loaded, so a failure there aborts client
        // construction.
        client = new OkHttpClient.Builder()
                .proxy(Proxy.NO_PROXY)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .sslSocketFactory(buildSslSocketFactory(WalletApplication.getAppContext()))
                .hostnameVerifier(OkHostnameVerifier.INSTANCE)
                .cookieJar(new InMemorySessionStore())
                .build();

        // Recreated on each init; it always targets the main looper, so replacing it changes
        // nothing for callers.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static HttpRequestManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Dispatches on the request method; a model whose method is neither GET nor POST sends nothing
     * and only reaches the log lines.
     */
    public <T extends ResponseModel> void send(RequestModel requestModel, ResponseCallback<T> callback) {
        if (requestModel.getRequestMethod() == RequestModel.RequestMethod.GET) {
            sendGet(requestModel, callback);
        } else if (requestModel.getRequestMethod() == RequestModel.RequestMethod.POST) {
            sendPost(requestModel, callback);
        }
        AppLog.debug("Send Url : " + requestModel.getUrl());
        // 请求内容含磁道和 IC 数据，不写入日志
        AppLog.debug("(" + requestModel.getClass().getSimpleName() + ")");
    }

    private void sendGet(final RequestModel requestModel, final ResponseCallback callback) {
        // Only fields selected by collectParams become query parameters. They are appended to the
        // model's URL, which is assumed to carry no query string of its own.
        Map<String, Object> queryParams = collectParams(requestModel);
        String queryString = buildQueryString(queryParams);
        String url = requestModel.getUrl() + queryString;
        enqueueCall(url,
                null,
                null,
                callback,
                requestModel.getClass(),
                requestModel.getRequestType());
    }

    private void sendPost(final RequestModel requestModel, final ResponseCallback callback) {
        // May be null (see buildRequestBody). In that case enqueueCall never calls post(), and
        // OkHttp's builder defaults the request to GET.
        RequestBody requestBody = buildRequestBody(requestModel);
        enqueueCall(requestModel.getUrl(),
                null,
                requestBody,
                callback,
                requestModel.getClass(),
                requestModel.getRequestType());
    }

    /**
     * Builds the request, enqueues it asynchronously and maps the reply to one callback call on
     * the main thread. requestModelClass selects the response class, and requestType decides
     * whether the body is parsed as JSON or wrapped as raw text.
     */
    private <T extends ResponseModel> void enqueueCall(String url, Headers headers, RequestBody body, final ResponseCallback<T> callback, final Class requestModelClass, final RequestModel.RequestType requestType) {
        Request.Builder requestBuilder = new Request.Builder();
        // serverUrl may swap the scheme and host for the jft.baseUrl override while keeping the
        // path and query.
        requestBuilder.url(serverUrl(url));
        if (headers != null) {
            // Both callers shown pass null headers, so only OkHttp's default headers are sent from
            // here.
            requestBuilder.headers(headers);
        }
        if (body != null) {
            requestBuilder.post(body);
        }
        Request request = requestBuilder.build();

        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // Timeouts get their own error code so callers can tell a slow network from other
                // I/O failures such as DNS errors or refused connections.
                if (e instanceof SocketTimeoutException) {
                    mainHandler.post(() -> callback.onError("SocketTimeOutError", "网络通讯失败，请切换网络后再试"));
                } else {
                    mainHandler.post(() -> callback.onError("RequestError", "网络请求失败，请切换网络后再试"));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Found by naming convention (see getResponseClass). Null means no matching
                    // ResponseModel inner class exists.
                    Class responseModelClass = getResponseClass(requestModelClass);
                    Gson gson = new Gson();
                    // string() reads the whole body and closes it, so the text can only be taken
                    // once and is reused for logging and parsing below.
                    String responseText = response.body().string();
                    AppLog.debug("(" + responseModelClass.getSimpleName() + "): " + responseText);
                    if (responseModelClass == null) return;
                    // 文件下载的情况，不是标准的json
                    if (RequestModel.RequestType.TYPE_FILE.equals(requestType)) {
                        // The raw text is wrapped as {"data": text} so Gson can fill the response
                        // model's field mapped to the key data, even though the reply is not JSON.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("data", responseText);
                        T responseModel = (T) gson.fromJson(jsonObject.toString(),
                                responseModelClass);
                        if (responseModel != null) {
                            // Every reply that reaches a callback, success or error, restarts the
                            // login countdown. Only network failures in onFailure leave it
                            // untouched.
                            SecurityUtils.restartLoginCountDown();
                            mainHandler.post(() -> callback.onSuccess(responseModel));
                        } else {
                            mainHandler.post(() -> callback.onError("FileDownloadError", "文件下载异常"));
                        }
                        return;
                    }

                    // Gson picks the concrete subclass, and the instanceof chain below then
                    // applies that family's success rule.
                    T responseModel = (T) gson.fromJson(responseText,
                            responseModelClass);
                    if (responseModel instanceof AppServerResponseModel) {
                        // For app-server replies only RETURNCODE "0000" counts as success; any
                        // other code, including null, goes to the error branches.
                        if ("0000".equals(((AppServerResponseModel) responseModel).getRETURNCODE())) {
                            SecurityUtils.restartLoginCountDown();
                            mainHandler.post(() -> callback.onSuccess(responseModel));
                        } else {
                            // Code 1004 does not go straight to the callback. It shows a dialog on
                            // the top activity whose confirm button opens LoginActivity and
                            // finishes every other activity.
                            if ("1004".equals(((AppServerResponseModel) responseModel).getRETURNCODE())) {
                                // Null code or message become empty strings, so callers never get
                                // null in onError.
                                String errorCode = ((AppServerResponseModel) responseModel).getRETURNCODE() == null ? "" : ((AppServerResponseModel) responseModel).getRETURNCODE();
                                String errorMsg = ((AppServerResponseModel) responseModel).getRETURNCON() == null ? "" : ((AppServerResponseModel) responseModel).getRETURNCON();
                                AppLog.debug("服务器返回错误," + "错误代码" + errorCode + ",错误内容:" + errorMsg);
                                SecurityUtils.restartLoginCountDown();
                                mainHandler.post(() -> {

                                    DialogUtils.dismissProgressDialog();
                                    BaseActivity activity = (BaseActivity) ActivityStack.getInstance().getTopActivity();
                                    // If no activity is on top, or it reports itself not enabled,
                                    // the dialog is skipped and the caller gets an ordinary
                                    // onError instead.
                                    if (activity != null && activity.isEnabled()) {
                                        DialogUtils.showSingleButtonDialog(activity, CommonUtils.getStringResource(activity, R.string.dialog_title_text), CommonUtils.getStringResource(activity, R.string.user_client_login), CommonUtils.getStringResource(activity, R.string.dialog_button_confirm), true, true, result -> {
                                            ActivityStack.getInstance().startActivity(LoginActivity.class);
                                            ActivityStack.getInstance().finishAll();
                                        });
                                    } else {
                                        SecurityUtils.restartLoginCountDown();
                                        mainHandler.post(() -> callback.onError(errorCode, errorMsg));
                                    }
                                });
                            } else {
                                String errorCode = ((AppServerResponseModel) responseModel).getRETURNCODE() == null ? "" : ((AppServerResponseModel) responseModel).getRETURNCODE();
                                String errorMsg = ((AppServerResponseModel) responseModel).getRETURNCON() == null ? "" : ((AppServerResponseModel) responseModel).getRETURNCON();
                                AppLog.debug("服务器返回错误," + "错误代码" + errorCode + ",错误内容:" + errorMsg);
                                SecurityUtils.restartLoginCountDown();
                                mainHandler.post(() -> callback.onError(errorCode, errorMsg));
                            }
                        }
                    } else if (responseModel instanceof TradeServerResponseModel) {
                        boolean batchDataSuccess = false;
                        StringBuilder builder = new StringBuilder();
                        AppLog.debug("ReturnCode: "+((TradeServerResponseModel) responseModel).getRETURNCODE());
                        // Trade-server replies succeed only on RETURNCODE "00"; every other value
                        // ends in onError with that code.
                        if ("00".equals(((TradeServerResponseModel) responseModel).getRETURNCODE())) {
                            batchDataSuccess = true;
                        } else {
                            // ReturnCode为空时，检查所有标记了FieldMarker的字段，记录为空的字段
                            if (TextUtils.isEmpty(((TradeServerResponseModel) responseModel).getRETURNCODE())) {
                                // getFields returns only public fields (including inherited ones),
                                // so FieldMarker on a non-public field is not checked. Each empty
                                // marked field adds a fragment such as "[错误参数:amount的值为：null] " to
                                // the message.
                                Field[] fields = responseModelClass.getFields();
                                for (Field field : fields) {
                                    field.setAccessible(true);
                                    if (field.getAnnotation(FieldMarker.class) != null) {
                                        Object value = field.get(responseModel);
                                        if (value == null || TextUtils.isEmpty(value.toString())) {
                                            builder.append("[错误参数:");
                                            builder.append(field.getName());
                                            builder.append("的值为：");
                                            builder.append(value);
                                            builder.append("] ");
                                        }
                                    }
                                }
                            }
                        }

                        if (batchDataSuccess) {
                            SecurityUtils.restartLoginCountDown();
                            mainHandler.post(() -> callback.onSuccess(responseModel));
                        } else {
                            SecurityUtils.restartLoginCountDown();
                            // The message is RETURNCON, a space, then any collected field
                            // fragments; the error code is RETURNCODE as-is and may be null.
                            mainHandler.post(() -> callback.onError(((TradeServerResponseModel) responseModel).getRETURNCODE(),
                                    ((TradeServerResponseModel) responseModel).getRETURNCON() + " "+ builder.toString()));
                        }
                    } else if (responseModel instanceof FileServerResponseModel) {

                    } else if (responseModel instanceof LotteryServerResponseModel) {
                        // Lottery replies use RespCode and RespMsg instead; "00" means success and
                        // null values are replaced by empty strings.
                        if ("00".equals(((LotteryServerResponseModel) responseModel).getRespCode())) {
                            SecurityUtils.restartLoginCountDown();
                            mainHandler.post(() -> callback.onSuccess(responseModel));
                        } else {
                            String errorCode = ((LotteryServerResponseModel) responseModel).getRespCode() == null ? "" : ((LotteryServerResponseModel) responseModel).getRespCode();
                            String errorMsg = ((LotteryServerResponseModel) responseModel).getRespMsg() == null ? "" : ((LotteryServerResponseModel) responseModel).getRespMsg();
                            AppLog.debug("服务器返回错误," + "错误代码" + errorCode + ",错误内容:" + errorMsg);
                            SecurityUtils.restartLoginCountDown();
                            mainHandler.post(() -> callback.onError(errorCode, errorMsg));
                        }
                    } else {
                        // Reached when the parsed model belongs to none of the known families,
                        // including a null result from Gson on an empty body.
                        String errorCode = "99999";
                        String errorMsg = "数据接收错误，请重新登录后重试";
                        SecurityUtils.restartLoginCountDown();
                        mainHandler.post(() -> callback.onError(errorCode, errorMsg));
                    }
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    AppLog.debug("类型转换异常，请确认" + requestModelClass.getSimpleName()+"在RequestModel和ResponseModel中的对应以及本函数的参数!");
                    SecurityUtils.restartLoginCountDown();
                    mainHandler.post(() -> callback.onError("ClassCastError", "数据接收错误，请重新登录后重试"));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    SecurityUtils.restartLoginCountDown();
                    mainHandler.post(() -> callback.onError("IllegalAccessError", "网络通讯异常，请切换网络再试"));
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    SecurityUtils.restartLoginCountDown();
                    mainHandler.post(() -> callback.onError("SocketTimeOutError", "网络通讯超时，请切换网络再试"));
                } catch (Exception e) {
                    e.printStackTrace();
                    SecurityUtils.restartLoginCountDown();
                    mainHandler.post(() -> callback.onError("UnknownError", "应用数据解析异常，请退出再试"));
                }
            }
        });
    }

    /**
     * Example: {a=1, b=null, c="x y"} gives "?a=1&c=x%20y". Pair order follows HashMap iteration,
     * null values are dropped, and values (but not keys) are percent-encoded with Uri.encode.
     */
    private String buildQueryString(Map<String, Object> queryParams) {
        String queryString = "";
        if (queryParams != null) {
            for (String key : queryParams.keySet()) {
                // The "?" is added on the first key even when its value turns out null. If every
                // value is null the result is just "?", which the length check below clears.
                if (TextUtils.isEmpty(queryString)) {
                    queryString = "?";
                }
                if (queryParams.get(key) == null) continue;
                queryString += key + "=" + Uri.encode(queryParams.get(key).toString()) + "&";
            }
            if (queryString.length() == 1) {
                queryString = "";
            } else {
                // Removes the '&' that trails the last appended pair.
                queryString = queryString.substring(0, queryString.length() - 1);
            }
        }
        AppLog.debug("get拼装参数== " + queryString);
        return queryString;
    }

    /**
     * Chooses the body encoding from the model's request type. Returns null for any other type, or
     * when a TYPE_TEXT_HTML model has no single body field.
     */
    private RequestBody buildRequestBody(final RequestModel requestModel) {
        RequestBody requestBody = null;
        switch (requestModel.getRequestType()) {
            // Form-encoded (application/x-www-form-urlencoded) pairs from the same field selection
            // GET uses; null values are left out rather than sent as empty.
            case TYPE_PARAMS:
                FormBody.Builder formBodyBuilder = new FormBody.Builder();
                Map<String, Object> params = collectParams(requestModel);
                if (params != null) {
                    for (String key : params.keySet()) {
                        if (params.get(key) == null) continue;
                        formBodyBuilder.add(key, params.get(key).toString());
                    }
                }
                requestBody = formBodyBuilder.build();
                break;
            case TYPE_JSON:
                final MediaType JSON = MediaType.parse("application/json");
                // The body is whatever the model's own toJson produces; no fields are filtered
                // here.
                requestBody = RequestBody.create(JSON, (requestModel.toJson()));
                break;
            case TYPE_TEXT_HTML:
                // The value of the single field flagged readOnly becomes the whole body, converted
                // with toString.
                Object requestField = getRequestBodyField(requestModel);
                if (requestField != null) {
                    requestBody = RequestBody.create(MediaType.parse("text/html"), requestField.toString());
                }
                break;
        }

        if (requestBody == null) {
            AppLog.debug("requestBody为空，请确认在requestModel的请求类型为TYPE_PARAMS，TYPE_JSON或TYPE_TEXT_HTML。且为TYPE_TEXT_HTML类型的请求中，只有一个字段的Request注解定义了requestBody（包含父类）。");
        }

        return requestBody;
    }

    // 根据请求类名查找 ResponseModel 中同名的内部类
    private Class getResponseClass(Class requestClass) {
        // Example: a request class with simple name X in package com.jalberen.jft.model resolves
        // to com.jalberen.jft.model.ResponseModel$X. It returns null when that class is missing or
        // requestClass is null.
        if (requestClass != null) {
            String codeModelName = requestClass.getSimpleName();
            String packageName = requestClass.getPackage().getName();
            String responseClzPath = packageName + ".ResponseModel$" + codeModelName;
            Class responseModalClass = null;
            try {
                responseModalClass = Class.forName(responseClzPath);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                AppLog.debug("对应ResponseModel类未找到，是否忘了添加和" + codeModelName + "对应的ResponseModel类？如果不需要返回结果可忽视该提示。");
            }
            return responseModalClass;
        }
        return null;
    }

    /**
     * Merges public fields (including inherited ones) with every field declared on the model's own
     * class. The map is keyed by field name, so a field found in both arrays is simply written
     * twice with the same value.
     */
    private Map<String, Object> collectParams(final RequestModel requestModel) {
        Field[] fields = requestModel.getClass().getFields();
        Field[] privateFields = requestModel.getClass().getDeclaredFields();
        if (privateFields.length != 0) {
            Field[] allFields = new Field[fields.length + privateFields.length];
            System.arraycopy(fields, 0, allFields, 0, fields.length);
            System.arraycopy(privateFields, 0, allFields, fields.length, privateFields.length);
            fields = allFields;
        }
        Map<String, Object> params = new HashMap<>();
        for (Field field : fields) {
            field.setAccessible(true);
            try {
                // Only fields whose FieldFlags annotation has enabled() false are collected;
                // unannotated fields and those with enabled() true are left out. Values may be
                // null, and callers skip those.
                if (field.getAnnotation(FieldFlags.class) != null && !field.getAnnotation(FieldFlags.class).enabled()) {
                    params.put(field.getName(), field.get(requestModel));
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return params;
    }

    /**
     * Searches the same merged field list as collectParams for fields flagged readOnly. It returns
     * that field's value when exactly one is found, and null when none is found or more than one
     * is.
     */
    private Object getRequestBodyField(RequestModel requestModel) {
        Field sampleField = null;
        Field[] fields = requestModel.getClass().getFields();
        Field[] privateFields = requestModel.getClass().getDeclaredFields();
        if (privateFields.length != 0) {
            Field[] allFields = new Field[fields.length + privateFields.length];
            System.arraycopy(fields, 0, allFields, 0, fields.length);
            System.arraycopy(privateFields, 0, allFields, fields.length, privateFields.length);
            fields = allFields;
        }
        for (Field field : fields) {
            field.setAccessible(true);
            if (field.getAnnotation(FieldFlags.class) != null && field.getAnnotation(FieldFlags.class).readOnly()) {
                if (sampleField != null) {
                    AppLog.debug("RequestModel中只能有一个字段被标记为requestBody");
                    return null;
                } else {
                    sampleField = field;
                }
            }
        }
        if (sampleField != null) {
            try {
                return sampleField.get(requestModel);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    // With the setting jft.baseUrl (e.g. http://127.0.0.1:8080), a request goes there with its own path.
    private static String serverUrl(String url) {
        baseUrl = System.getProperty("jft.baseUrl", "");
        return TextUtils.isEmpty(baseUrl) ? url : url.replaceFirst("^\\w+://[^/]+", baseUrl);
    }

    /**
     * Asking for identity encoding stops OkHttp from adding gzip transparently. Content-Length
     * then matches the bytes actually written, which the progress math in downloadFile relies on.
     */
    private Call buildCall(String downloadString) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.addHeader("Accept-Encoding", "identity");
        requestBuilder.url(serverUrl(downloadString));
        requestBuilder.get();
        Request request = requestBuilder.build();
        return client.newCall(request);
    }

    /**
     * Streams the body into dir/name and reports through listener on the main thread. The call is
     * asynchronous, so this method returns before any bytes are written.
     */
    public void downloadFile(String urlString, String dir, String name, final DownloadListener listener) {
        final Call call = buildCall(urlString);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> listener.onFailure(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // Missing parent directories are created first; the result of mkdirs is not
                // checked, so a failure shows up later when the FileOutputStream is opened.
                File directory = new File(dir);
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                File file = new File(directory, name);

                // An existing file is deleted and recreated empty, so a partial earlier download
                // never mixes with the new data.
                if (file.exists()) {
                    file.delete();
                    file.createNewFile();
                }
                try {
                    is = response.body().byteStream();
                    long total = response.body().contentLength();
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    // Reads in 2048-byte chunks. A cancel request is checked before each chunk is
                    // written, so at most the chunk already read is dropped.
                    while ((len = is.read(buf)) != -1) {
                        // 收到取消标记时取消请求并停止读取
                        if (DownloadState.cancelRequested) {
                            if (call != null) {
                                call.cancel();
                                // The shared flag is reset only here, after this download consumed
                                // it, so one cancel request stops one download.
                                DownloadState.cancelRequested = false;
                            }
                            break;
                        } else {
                            fos.write(buf, 0, len);
                            sum += len;
                            // Example: 1024 bytes written of a 4096-byte total gives (1024 / 4096)
                            // * 100 = 25. When the length is unknown (total is -1), the value is
                            // negative.
                            int progress = (int) (sum * 1.0f / total * 100);
                            mainHandler.post(() -> listener.onProgress(progress));
                            // With a known length, the loop ends as soon as sum reaches total and
                            // reports completion there. With an unknown length, it keeps reading
                            // until end of stream.
                            if (total < 0 || sum < total) {
                                continue;
                            }
                            mainHandler.post(() -> listener.onDownloaded(file));
                            break;
                        }
                    }
                    fos.flush();
                    // Completion for an unknown-length body is reported only when the stream
                    // really ended, not when the loop left through cancellation.
                    if (len == -1 && total < 0) {
                        mainHandler.post(() -> listener.onDownloaded(file));
                    }
                } catch (Exception e) {
                    // Copied to an effectively final local so the lambda can capture it for the
                    // main-thread post.
                    final Exception error = e;
                    mainHandler.post(() -> listener.onFailure(error));
                } finally {
                    // Each stream is closed separately, so a failure closing the input still lets
                    // the output file be closed.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    /**
     * Builds a socket factory that trusts only the certificates in one file. A certificate
     * previously saved in internal storage as app.cer takes precedence over the mposapp.cer
     * bundled in assets.
     */
    private static SSLSocketFactory buildSslSocketFactory(Context context) {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null) initializes an empty keystore, so only the certificates added below
            // become trust anchors.
            keyStore.load(null);
            Collection<? extends Certificate> certificates;

            boolean isAvailable = CertFileWriter.exists(context);

            if(isAvailable){
                certificates = certificateFactory.generateCertificates(context.openFileInput("app.cer"));
            } else {
                certificates = certificateFactory.generateCertificates(context.getAssets().open("mposapp.cer"));
            }

            int i = 0;
            for (Certificate cert : certificates) {
                // Each certificate in the file gets its own numeric alias, "0", "1" and so on, so
                // a file holding a chain adds every certificate in it.
                keyStore.setCertificateEntry(Integer.toString(i++), cert);
            }

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");

            // 初始化 SSLContext 使用 TrustManager
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            // Any failure, such as a missing or unparsable certificate file, is rethrown as
            // RuntimeException from the catch below.
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static SSLSocketFactory createTrustAllSocketFactory() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{new TrustAllManager()}, new SecureRandom());
            return sc.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        } catch (KeyManagementException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Asks CertManager whether a newer certificate is available. Only onUpdated rebuilds the
     * client; the no-update and error outcomes just log and leave the current client in place.
     */
    public static void checkCertificateUpdate() {
        ServerInfo serverInfo = new ServerInfo();
        serverInfo.setHost("203.0.113.10");
        serverInfo.setPort(10080);
        serverInfo.setToken("JFT");
        CertManager.getInstance().init(WalletApplication.getAppContext(), serverInfo)
                .checkCertificate(new CertCallback() {
                    @Override
                    public void onNoUpdate() {
                        AppLog.debug("证书无需更新");
                    }
                    @Override
                    public void onUpdated() {
                        AppLog.debug("证书更新完成");
                        // The rebuilt client re-reads the certificate file through
                        // buildSslSocketFactory, so requests sent after this point trust the
                        // updated certificate.
                        HttpRequestManager.reloadClient();
                    }

                    @Override
                    public void onError(String msg) {
                        AppLog.debug("证书更新异常：" + msg);
                    }
                });
    }

    public static class TrustAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    }

    private static class TrustAllManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
