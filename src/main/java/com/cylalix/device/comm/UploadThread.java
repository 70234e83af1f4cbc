/*
 * Sends a single report over a new TCP connection, so the network work runs off the caller's
 * thread. The info hex is decoded to bytes and written as-is, with no length prefix or framing.
 * The socket is stored in the manager's package-visible field. Success or failure is only logged.
 */
package com.cylalix.device.comm;

import android.util.Log;

import com.cylalix.apdu.HexUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

class UploadThread extends Thread {

    final DeviceInfoManager manager;
    final String ip;
    final int port;
    final String info;

    UploadThread(DeviceInfoManager manager, String ip, int port, String info) {
        this.manager = manager;
        this.ip = ip;
        this.port = port;
        this.info = info;
    }

    @Override
    public void run() {

        try {
            // The connection blocks this thread. Any host or I/O failure drops to the catch
            // blocks, and then the failure log line runs.
            manager.socket = new Socket(ip, port);
            manager.socket.setSoTimeout(5000);
            DataOutputStream dout = new DataOutputStream(manager.socket.getOutputStream());
            dout.write(HexUtil.hexToBytes(info));
            dout.flush();
            Log.i("hu", "连接成功");
            return;
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.i("hu", "连接失败");
    }


}
