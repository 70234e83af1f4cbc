package com.jalberen.stubserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Stand-in for the certificate server that com.jalberen.certificateservice asks over a plain
 * socket, which can't be had here. Each message ends with "\r\n\t": "check|JFT" is answered with
 * the expiry date (yyyyMMddHHmm) of the certificate it ships (app.cer beside this file),
 * "update|JFT" with that certificate. Other tokens are refused by closing the connection.
 * {@link #start()} runs it on a free port of 127.0.0.1 and sets jft.certHost and jft.certPort,
 * the settings that CertManager reads.
 */
public final class CertServer {
    public static final String HOST_SETTING = "jft.certHost", PORT_SETTING = "jft.certPort";
    private static final String DELIMITER = "\r\n\t", TOKEN = "JFT";

    private final ServerSocket server;
    private final byte[] certificate;
    private final String expiry;
    private String previousHost, previousPort;

    private CertServer() throws IOException {
        certificate = Files.readAllBytes(new File(MerchantServer.DIR, "app.cer").toPath());
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certificate));
            expiry = new SimpleDateFormat("yyyyMMddHHmm", Locale.ENGLISH).format(cert.getNotAfter());
        } catch (Exception e) {
            throw new IOException(e);
        }
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::accept, "cert-server");
        accept.setDaemon(true);
        accept.start();
    }

    public static CertServer start() throws IOException {
        CertServer server = new CertServer();
        server.previousHost = System.setProperty(HOST_SETTING, "127.0.0.1");
        server.previousPort = System.setProperty(PORT_SETTING, String.valueOf(server.port()));
        return server;
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The expiry date that "check" answers. */
    public String expiry() {
        return expiry;
    }

    /** Stops the server and gives the settings back their earlier values. */
    public void stop() throws IOException {
        server.close();
        restore(HOST_SETTING, previousHost);
        restore(PORT_SETTING, previousPort);
    }

    static void restore(String setting, String value) {
        if (value == null) {
            System.clearProperty(setting);
        } else {
            System.setProperty(setting, value);
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread connection = new Thread(() -> talk(socket), "cert-connection");
                connection.setDaemon(true);
                connection.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void talk(Socket socket) {
        try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                message.write(b);
                String text = message.toString(StandardCharsets.UTF_8);
                if (!text.endsWith(DELIMITER)) continue;
                message.reset();
                String[] parts = text.substring(0, text.length() - DELIMITER.length()).split("\\|");
                if (parts.length != 2 || !TOKEN.equals(parts[1])) return;
                if ("check".equals(parts[0])) {
                    out.write(expiry.getBytes(StandardCharsets.UTF_8));
                } else if ("update".equals(parts[0])) {
                    out.write(certificate);
                } else {
                    return;
                }
                out.write(DELIMITER.getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        }
    }
}
