/*
 * Holds the certificate server's host and port and the token sent with each request; CertManager
 * copies host and port into a new instance for the socket.
 */
package com.jalberen.certificateservice.model;

/**
 * 证书服务地址和token封装对象
 */
public class ServerInfo {
    private String host;
    private int port;
    private String token;

    /**
     * Leaves host and token null and port zero until set.
     */
    public ServerInfo(){}

    public ServerInfo(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
