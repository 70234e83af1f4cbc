/*
 * Wraps HttpURLConnection to send one request and stream back the response. Callers set the URL,
 * method and headers, then call transfer or one of the send helpers built on it. The URL decides
 * whether TLS setup runs. transfer opens the connection, applies method and headers, writes form
 * fields for POST and streams an optional body. It copies a 200 response into the caller's stream,
 * turns other statuses into IOException, and disconnects in a finally block. The connection field
 * is the shared state: non-null means open, and connect refuses to run while it is set.
 */
package com.lorritor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class HttpRequest {

    /**
     * Target address; set it through setUrl so the secure flag stays in step with it.
     */
    String url;
    /**
     * Extra headers copied onto the connection by configureConnection; a Content-Type entry here
     * replaces the form-encoded default.
     */
    Map<String, String> headers = new HashMap<String, String>();
    /**
     * Name/value pairs that writeForm joins with & for POST requests only; the values are written
     * exactly as stored.
     */
    Map<String, String> formParams = new HashMap<String, String>();
    Map<String, String> extraParams = new HashMap<String, String>();
    /**
     * True when the URL starts with https: in any letter case; connect calls initSsl only when
     * this is set.
     */
    boolean secure;
    SslMode sslMode = SslMode.NONE;
    String method = "GET";
    SSLContext sslContext;
    /**
     * Open connection; non-null doubles as the connected flag, and disconnect sets it back to
     * null.
     */
    HttpURLConnection connection;

    public HttpRequest(String url) {
        this();
        this.setUrl(url);
    }

    public void setUrl(String url) {
        this.url = url;
        secure = url.toLowerCase().startsWith("https:");
    }

    public HttpRequest() {

    }

    public SslMode getSslMode() {
        return sslMode;
    }

    public static enum SslMode {
        NONE, BASIC
    }

    /**
     * Builds a TLS context with the default key managers, trust managers and random source (the
     * nulls passed to init) and installs its socket factory on the connection. The connection must
     * already be open to an https URL, because it is cast to HttpsURLConnection. Checked security
     * exceptions are rethrown as IOException, so callers handle one exception type.
     */
    protected void initSsl() throws IOException {
        SSLContext sslcontext = null;
        try {
            sslcontext = SSLContext.getInstance("TLS");
            // 使用系统默认的证书校验
            sslcontext.init(null, null, null);

            sslContext = sslcontext;

            ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
            getSslMode().equals(SslMode.BASIC);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        } catch (KeyManagementException e) {
            throw new IOException(e);
        }
    }

    /**
     * Sets the form-encoded Content-Type first, and only when headers has no Content-Type of its
     * own. It then copies every header entry, so an explicit Content-Type wins. Output is enabled
     * for every method, so a body can always be written.
     */
    protected void configureConnection() throws ProtocolException {
        connection.setRequestMethod(method.toUpperCase());
        if (headers == null || !headers.containsKey("Content-Type") ) {
            connection.setRequestProperty("Content-Type",	"application/x-www-form-urlencoded; charset=UTF-8");
        }
        if (headers != null) {
            for (String key : headers.keySet()) {
                connection.setRequestProperty(key, headers.get(key));
            }
        }
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setDoOutput(true);
    }

    /**
     * For POST only, joins formParams into name=value pairs separated by &, in HashMap order:
     * {a=1, b=2} gives a=1&b=2. The text is written to the body as UTF-8 bytes. Nothing is written
     * when there are no params.
     */
    protected void writeForm() throws IOException {
        if (method.equalsIgnoreCase("post")) {
            StringBuffer data = new StringBuffer();
            Iterator<String> names = formParams.keySet().iterator();
            while (names.hasNext()) {
                if (data.length() > 0) {
                    data.append("&");
                }
                Object key = names.next();
                data.append(key + "=" + formParams.get(key));
            }
            if (data.length() > 0) {
                DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                connection.getOutputStream().write((data.toString().getBytes("UTF-8")));
                dos.flush();
            }
        }
    }

    /**
     * Opens a new connection for url, installs TLS for https URLs, then applies method and
     * headers. It throws while a connection is open, so a request must be disconnected before it
     * is reused.
     */
    public void connect() throws IOException {
        if (isConnected()) {
            throw new IOException("连接已经打开");
        }
        connection = (HttpURLConnection) (new URL(url)).openConnection();
        if(secure) {
            initSsl(); // 安全
        }
        configureConnection(); // 配置
    }

    /**
     * Clearing the field in finally keeps isConnected false even if disconnect throws, so connect
     * can run again.
     */
    public void disconnect() {
        if (connection != null) {
            try {
                connection.disconnect();
            } finally {
                connection = null;
            }
        }
    }

    public boolean isConnected() {
        return connection != null;
    }

    /**
     * Runs one full request: connect, configure, form body, then src copied in 10240-byte chunks.
     * Status 200 streams the body to dst byte by byte. Status 400 or above throws with the error
     * stream's UTF-8 text as the message. Any other status, including other 2xx and 3xx codes,
     * throws with the code. dst is not closed here.
     */
    public void transfer(InputStream src, OutputStream dst) throws IOException {
        try {

            connect();
            configureConnection();
            writeForm();

            if (src != null) {
                byte[] buf = new byte[10240];
                int len;
                while ((len = src.read(buf)) > 0) {
                    connection.getOutputStream().write(buf, 0, len);
                }
                // Closing the output stream ends the request body before getResponseCode reads the
                // reply.
                connection.getOutputStream().close();
            }

            int code = connection.getResponseCode();
            if (code == 200) { // 有返回数据
                InputStream is = connection.getInputStream();
                int value;
                while ((value = is.read()) != -1) {
                    dst.write(value);
                }
            } else if (code >= 400) { // 错误提示从getErrorStream获取
                InputStream is = connection.getErrorStream();
                // getErrorStream can return null when there is no error body, so the message falls
                // back to the bare code.
                if (is == null) {
                    throw new IOException("error response[" + code + "]");
                }
                ByteArrayOutputStream errmsg = new ByteArrayOutputStream();
                int value;
                while ((value = is.read()) != -1) {
                    errmsg.write(value);
                }
                String message = new String(errmsg.toByteArray(), "UTF-8");
                throw new IOException(message);
            } else {
                throw new IOException("error response[" + code + "]");
            }
        } finally {
            // Runs on success and on exception alike, so the next transfer can connect again.
            disconnect();
        }
    }

    /**
     * Collects the whole response in memory and decodes it as UTF-8; a null src sends no body
     * beyond any form fields.
     */
    public String executeForString(InputStream src) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        transfer(src, baos);
        return new String(baos.toByteArray(), "utf-8");
    }

    /**
     * Encodes text as UTF-8 and sends it as the request body; text must not be null.
     */
    public String sendText(String text) throws IOException {
        InputStream src = new ByteArrayInputStream(text.getBytes("utf-8"));
        return executeForString(src);
    }

    /**
     * Sets a JSON Content-Type unless the caller chose one, then sends the object's text, or no
     * body when the object is null. The reply is parsed as a JSONObject, and a reply that is not
     * one raises JSONException. The added header stays in headers for later requests on this
     * instance.
     */
    public JSONObject sendJson(JSONObject jsonObject) throws IOException, JSONException {
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        if (!headers.containsKey("Content-Type")) {
            headers.put("Content-Type", "application/json; charset=UTF-8");
        }
        if(jsonObject == null) {
            return new JSONObject(executeForString(null));
        } else {
            return new JSONObject(sendText(jsonObject.toString()));
        }
    }

    public JSONObject postJson(JSONObject jsonObject) throws IOException, JSONException {
        // The method stays POST for any later call on this instance.
        method = "POST";
        return sendJson(jsonObject);
    }

}
