/*
 * Contract for the socket client: configure with an address and a listener, then connect, send and
 * disconnect; SocketListener receives connect status, reply bytes, disconnection and errors.
 */
package com.jalberen.certificateservice.socket;

import com.jalberen.certificateservice.model.ServerInfo;

public interface SocketClientApi {

    void configure(ServerInfo serverInfo,SocketListener socketListener);
    void connect();
    boolean isConnected();
    void send(String message);
    void disconnect();

    /**
     * socket操作接口回调
     */
    interface SocketListener {

        void onConnectStatus(boolean isConnected);

        void onData(byte[] bytes);

        void onDisconnected();

        void onError(String errorMsg);
    }
}
