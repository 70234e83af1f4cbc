/*
 * Keeps one TCP connection to the certificate server, runs blocking connect and send work as
 * TaskExecutor tasks, and posts every listener callback to the main thread. configure must come
 * first to supply the address and listener, then connect, then send. Each send writes a message
 * ending in DELIMITER and reads until the same delimiter comes back, then delivers the bytes
 * before it as one reply. disconnect clears the socket, so the next connect opens a fresh one.
 */
package com.jalberen.certificateservice.socket;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.jalberen.certificateservice.model.ServerInfo;
import com.jalberen.certificateservice.cache.TaskExecutor;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketClient implements SocketClientApi {
    /**
     * Also used by CertManager as its log tag.
     */
    public static String TAG = "SocketClient";
    /**
     * Ends both requests and replies; it is three bytes: CR, LF, tab.
     */
    public static final String DELIMITER = "\r\n\t";
    private static SocketClient instance;
    private Socket socket;
    private ServerInfo serverInfo;
    private SocketListener listener;
    private InputStream rawInput;
    private OutputStream outputStream;
    private DataInputStream dataInput;

    /**
     * Bound to the main looper, so listener methods never run on worker threads.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public static SocketClient getInstance() {
        if (instance == null) {
            synchronized (SocketClient.class) {
                if (instance == null) {
                    instance = new SocketClient();
                }
            }
        }
        return instance;
    }

    @Override
    public void configure(ServerInfo serverInfo, SocketListener listener) {
        this.serverInfo = serverInfo;
        this.listener = listener;
    }

    @Override
    public void connect() {
        // If a socket already exists, no new connection is made; the listener just gets the
        // current isConnected value.
        TaskExecutor.getExecutor().execute(new TaskExecutor.Task(0) {
            @Override
            public void run() {
                try {
                    if (socket == null) {
                        // The Socket constructor blocks until connected or throws, so a failure
                        // arrives as onError rather than onConnectStatus(false).
                        socket = new Socket(serverInfo.getHost(), serverInfo.getPort());
                        if (socket.isConnected()) {
                            mainHandler.post(() -> listener.onConnectStatus(true));
                        } else {
                            mainHandler.post(() -> listener.onConnectStatus(false));
                        }
                    } else {
                        mainHandler.post(() -> listener.onConnectStatus(isConnected()));
                    }
                } catch (Exception e) {
                    mainHandler.post(() -> listener.onError("服务连接失败:" + e.getMessage()));
                }
            }

        });

    }

    @Override
    public boolean isConnected() {
        if (socket != null) {
            return socket.isConnected();
        }
        return false;
    }

    /**
     * 发送任务到服务器端，然后阻塞等待回复
     */
    @Override
    public void send(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        message += DELIMITER;
        String finalMessage = message;
        TaskExecutor.getExecutor().execute(new TaskExecutor.Task(0) {
            @Override
            public void run() {
                try {
                    // When not connected, the message is dropped without any callback.
                    if (isConnected()) {
                        outputStream = socket.getOutputStream();
                        outputStream.write(finalMessage.getBytes());
                        outputStream.flush();
                        Log.d(TAG, "Socket 内容已发送 : " + finalMessage);
                        rawInput = socket.getInputStream();
                        int len, totalLen = 0;
                        byte[] buf = new byte[1024];
                        boolean matchFinish = false;
                        dataInput = new DataInputStream(rawInput);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Each chunk is appended and the whole buffer is searched again, so a
                        // delimiter split across two reads is still found.
                        while ((len = dataInput.read(buf)) != -1) {
                            baos.write(buf, 0, len);
                            byte[] received = baos.toByteArray();
                            int delimiterIndex = indexOfDelimiter(received, DELIMITER.getBytes());
                            if (delimiterIndex == -1) {
                                totalLen += len;
                            } else {
                                Log.d(TAG, "*********************匹配到结束标识*****************");
                                matchFinish = true;
                                // Bytes from the delimiter onward are dropped: for received abc
                                // followed by CR, LF, tab, delimiterIndex is 3 and the reply is
                                // abc.
                                totalLen = delimiterIndex;
                                baos.reset();
                                baos.write(received, 0, delimiterIndex);
                                break;
                            }
                        }
                        // If the stream ends before a delimiter, nothing is delivered and no
                        // callback runs.
                        if (matchFinish) {
                            Log.d(TAG, "Socket 读取响应长度 : " + totalLen);
                            mainHandler.post(() -> listener.onData(baos.toByteArray()));
                        }
                    }
                } catch (IOException e) {
                    // On a read or write failure the connection is closed first, then the error is
                    // reported.
                    disconnect();
                    mainHandler.post(() -> listener.onError("服务异常数据发送失败:" + e.getMessage()));
                }
            }

        });
    }

    @Override
    public void disconnect() {
        try {
            if (rawInput != null) {
                rawInput.close();
            }
            socket.close();
            // Clearing the socket makes isConnected false and lets connect open a new connection.
            socket = null;
            Log.d(TAG, "SocketClient disConnect");
            mainHandler.post(() -> listener.onDisconnected());
        } catch (Exception e) {
            mainHandler.post(() -> listener.onError("服务关闭异常:" + e.getMessage()));
        }
    }

    /**
     * 查询特定字节数组在大数组中的位置
     *
     * @param buffer       数据
     * @param delimiterTag 特定字节
     * @return 起始位置，未找到返回-1
     */
    public int indexOfDelimiter(byte[] buffer, byte[] delimiterTag) {
        // Left-to-right scan that returns the first match; for a 5-byte buffer and a 3-byte tag, i
        // runs from 0 to 2, and a buffer shorter than the tag gives -1.
        for (int i = 0; i < buffer.length - delimiterTag.length + 1; i++) {
            boolean isMatch = true;
            for (int j = 0; j < delimiterTag.length; j++) {
                if (buffer[i + j] != delimiterTag[j]) {
                    isMatch = false;
                    break;
                }
            }
            if (isMatch) {
                return i;
            }
        }
        return -1;
    }
}
