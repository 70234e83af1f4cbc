/*
 * Sends a file to the device as download commands in answer to device replies, and reports
 * download status to CallBackOtherInterface. Each 24-byte ResultVarL0 reply is checked in turn.
 * When bytes 0 and 2 are both 1, the file in fileBean goes out: as one packet if it is at most
 * 1024 bytes, otherwise as a run of 1024-byte packets, each posted as a RequestData. When byte 0
 * is 0x03, byte 3 goes to the callback as the status; replies of any other length are ignored.
 */
package com.dorvovan.oaf.mpos;

import android.util.Log;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.FileBean;
import com.dorvovan.common.FileOperation;
import com.dorvovan.oaf.apiv2.CallBackOtherInterface;
import com.dorvovan.oaf.device.ResultVarL0;

import oaf.datahub.protocol.PackageUtils;
import oaf.datahub.protocol.RequestData;

public class FileDownloadHandler {

    private CallBackOtherInterface callBackOtherInterface;//其他回调接口对象引用

    /**
     * Its length is read on every 24-byte reply, so it must be non-null by the time replies
     * arrive.
     */
    private FileBean fileBean;//文件内容Bean类

    /**
     * Posting a RequestData hands the command to whichever bus subscriber transmits it; this
     * method does not wait for any reply.
     */
    private void sendCommand(byte[] command, byte[] data){//发送命令
        de.greenrobot.event.EventBus.getDefault().post(new RequestData(command, data));
    }

    public void setCallBackOtherInterface(CallBackOtherInterface callBackOtherInterface){
        this.callBackOtherInterface = callBackOtherInterface;//接口回调
    }

    public void onEventMainThread(ResultVarL0 resultVar) {
        Log.i("UpdateCore result:",resultVar.getVar() + "");
        if(resultVar == null){//结果对象为空
            callBackOtherInterface.onReceiveDownloadFile(1);//返回1
            return;//返回
        }
        byte[] var = resultVar.getVar();//获取回调命令字节数组
        if(var.length != 24){//数组长度异常
            return;//返回
        }
        // Single-packet layout: byte 0 is 0x03, bytes 1-2 hold packet index 1, bytes 3-4 hold the
        // first two bytes from int2BCDByteArray of the length, then the whole file; e.g. a
        // 1024-byte file gives a 1029-byte command.
        if(fileBean.getFileLength() <= 1024){//不大于1024字节
            if(var[0] == ((byte)1) && var[2] == ((byte)1)){
                int sum = 1 + 2 + 2 + fileBean.getFileLength();//和为1 + 2 + 2 + 文件长度
                byte[] cmd = new byte[sum];//创建命令字节数组
                byte[] fileLen = ByteUtils.int2BCDByteArray(fileBean.getFileLength());//获取长度
                byte[] fileValue = FileOperation.readFileByByte(fileBean);//获取文件字节数组
                cmd[0] = (byte)0x03;
                cmd[1] = (byte)0x00;
                cmd[2] = (byte)0x01;
                cmd[3] = fileLen[0];//高字节
                cmd[4] = fileLen[1];//低字节
                System.arraycopy(fileValue, 0, cmd, 5, fileBean.getFileLength());
                int dataLen = fileBean.getFileLength();
                sendCommand(PackageUtils.CMD_DOWNLOAD_FILE, cmd);
            }
        }else{//大于1024字节
            // Packet count, e.g. 2500 bytes gives 3 packets of 1024, 1024 and 452 bytes. An exact
            // multiple such as 2048 gives a final packet of 1024 bytes.
            int n = (fileBean.getFileLength() + 1023) / 1024;//获取包发送次数
            // Every packet is posted in one loop with no wait for per-packet replies; indexes
            // start at 1, and the same index picks the chunk that readFileByRandomAccess reads.
            if(var[0] == ((byte)1) && var[2] == ((byte)1)){
                for(int i = 1; i <= n; i++){//n次
                    // Only the last packet has 0x03 in byte 0, earlier ones have 0x02; e.g. a
                    // 1500-byte file sends packet 1 as a 1029-byte command and packet 2 with 1500
                    // - 1024 = 476 bytes as a 481-byte command.
                    if(i == n){//发送最后一包
                        //get the last length
                        int lastLen = fileBean.getFileLength() - (i-1) * 1024;//获取最后一包的长度
                        int packetSum = 1 + 2 + 2 + lastLen;//包内容的字节数组的长度
                        byte[] cmd = new byte[packetSum];//创建字节数组
                        byte[] fileLen = ByteUtils.int2BCDByteArray(lastLen);//获取文件长度的2字节
                        byte[] fileValue = FileOperation.readFileByRandomAccess(fileBean, i, lastLen);//获取文件内容字节数组
                        byte[] indexArray = ByteUtils.short2ByteArrayHigh((short)i);//获取包序2字节
                        cmd[0] = (byte)0x03;
                        cmd[1] = indexArray[0];//高字节
                        cmd[2] = indexArray[1];//低字节
                        cmd[3] = fileLen[0];//高字节
                        cmd[4] = fileLen[1];//低字节
                        System.arraycopy(fileValue, 0, cmd, 5, lastLen);
                        sendCommand(PackageUtils.CMD_DOWNLOAD_FILE, cmd);//发送命令，最后一包
                    }else{
                        int packetSum = 1 + 2 + 2 + 1024;//包内容的字节数组的长度
                        byte[] cmd = new byte[packetSum];//创建字节数组
                        byte[] fileLen = ByteUtils.int2BCDByteArray(1024);//获取文件长度的2字节
                        byte[] fileValue = FileOperation.readFileByRandomAccess(fileBean, i, 1024);//获取文件内容字节数组
                        byte[] indexArray = ByteUtils.short2ByteArrayHigh((short)i);//获取包序2字节
                        cmd[0] = (byte)0x02;
                        cmd[1] = indexArray[0];//高字节
                        cmd[2] = indexArray[1];//低字节
                        cmd[3] = fileLen[0];//高字节
                        cmd[4] = fileLen[1];//低字节
                        System.arraycopy(fileValue, 0, cmd, 5, 1024);
                        sendCommand(PackageUtils.CMD_DOWNLOAD_FILE, cmd);//发送命令
                    }
                }
            }
        }

        // Status replies have 0x03 in byte 0; byte 3 is passed through unchanged, including values
        // outside 0 to 3.
        if(var[0] == (byte)0x03){
            if(var[3] != (byte)0x00
                    && var[3] != (byte)0x01 && var[3] != (byte)0x02 && var[3] != (byte)0x03){
                byte status = var[3];
            }
            callBackOtherInterface.onReceiveDownloadFile(var[3]);//下载状态
        }
    }

}
