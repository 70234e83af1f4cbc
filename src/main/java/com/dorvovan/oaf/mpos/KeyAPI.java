/*
 * Turns key-management and EMV parameter requests into command packets and posts them on the
 * default EventBus as RequestData, each made of a command head from PackageUtils and a parameter
 * block. CA public key and AID requests can be handled by the local EMV kernel instead, depending
 * on the session's PBOC type and the connected machine, and those results go straight to the
 * callback. Replies to posted commands arrive through one static KeyEventHandler that every
 * instance shares. The callback given to setCallback is passed to that handler, and
 * setCallback(null) unregisters the handler for all instances.
 */
package com.dorvovan.oaf.mpos;

import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.libpboc.EmvL2;
import com.dorvovan.oaf.apiv2.CallBackKeyInterface;
import com.dorvovan.oaf.apiv2.RequestKeyInterface;
import com.dorvovan.oaf.key.CheckMAC;
import com.dorvovan.oaf.key.DesTmsKeyTranBytes;
import com.dorvovan.oaf.key.EncryptionDecrypt;
import com.dorvovan.oaf.key.FileBean;
import com.dorvovan.oaf.key.MACTranBytes;
import com.dorvovan.oaf.key.MasterKey;
import com.dorvovan.oaf.key.MasterKeyTranBytes;
import com.dorvovan.oaf.key.Param1LLVar;
import com.dorvovan.oaf.key.Result1LLVar;
import com.dorvovan.oaf.key.WorkingKeyTranBytes;
import com.dorvovan.oaf.key.WorkingKeys;

import de.greenrobot.event.EventBus;

import oaf.datahub.protocol.PackageUtils;
import oaf.datahub.protocol.RequestData;

import org.scf4a.ConnSession;
import org.scf4a.Event;

public class KeyAPI implements RequestKeyInterface {
    private EmvL2 emvL2;
    private CallBackKeyInterface callback;

    /**
     * Shared by all instances. The first constructor call creates it and it is kept afterwards, so
     * it holds whichever callback was set last.
     */
    private static KeyEventHandler keyHandler;

    /**
     * Gets the EMV kernel and makes sure the shared handler exists and is registered. Constructing
     * more instances does not register it a second time.
     */
    public KeyAPI() {
        emvL2 = EmvL2.getInstance();
        if (keyHandler == null) {
            keyHandler = new KeyEventHandler();
        }
        LogUtils.debug("connect to machine type: {}", ConnSession.getInstance().getConnectMachine());
        // Register the event handler with EventBus
        if (!EventBus.getDefault().isRegistered(keyHandler)) {
            EventBus.getDefault().register(keyHandler);
        }
    }

    /**
     * Unregisters the shared handler. No instance then receives replies until setCallback is given
     * a callback or a new instance is constructed.
     */
    public static void unRegister() {
        // Remove the event handler from EventBus
        EventBus.getDefault().unregister(keyHandler);
    }

    /**
     * A null callback unregisters the shared handler and leaves this.callback unchanged. A
     * non-null callback is stored here for the local-kernel paths and handed to the handler for
     * replies from the device.
     */
    public void setCallback(CallBackKeyInterface callback) {
        if (callback == null) {
            unRegister();
        } else {
            this.callback = callback;
            keyHandler.setCallBackKeyInterface(callback);
            // Register the event handler with EventBus
            if (!EventBus.getDefault().isRegistered(keyHandler)) {
                EventBus.getDefault().register(keyHandler);
            }
        }
    }

    private void sendCommand(byte[] head, byte[] param) {
        EventBus.getDefault().post(new RequestData(head, param));
    }

    @Override
    public void onRequestSetMac(byte[] mac) {

    }


    @Override
    public void requestPbocSetPublicKey(int opt, byte[] key) {
        byte[] head;
        byte[] param;
        head = PackageUtils.CMD_TERMINAL_SET_PUBLIC_KEY;
        param = new Param1LLVar(opt, key).toBytes();
        // PBOC type 0 handles K100 and K100S locally and sends the command to every other machine.
        // Type 1 always handles the request locally, and any other type always sends it. head and
        // param are built in every case but used only when sending.
        if (ConnSession.getInstance().getPbocType() == 0) {
            // K100/K100S use the local EMV kernel, other machines get the command
            if (ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100 || ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100S) {
                handlePbocPublicKey(opt, key);
            } else {
                sendCommand(head, param);
            }
        } else if (ConnSession.getInstance().getPbocType() == 1) {
            // Use the local EMV kernel
            handlePbocPublicKey(opt, key);
        } else {
            sendCommand(head, param);
        }
    }

    /**
     * opt 1 deletes all CA public keys, opt 2 stores key using its full length, and any other opt
     * reports null. Success is reported as a one-byte 0x01 result. For opt 2 the callback is
     * called only when setCapk returns 1. callback must already be set through setCallback.
     */
    private void handlePbocPublicKey(int opt, byte[] key) {
        byte[] var = null;
        switch (opt) {
            case 1:
                emvL2.delAllCapk();
                var = new byte[]{(byte) (0x01)};
                callback.onReceivePbocSetPublicKey(new Result1LLVar(var, 1));
                break;
            case 2:
                int flag = emvL2.setCapk(key, key.length);
                if (1 == flag) {
                    var = new byte[]{(byte) (0x01)};
                    callback.onReceivePbocSetPublicKey(new Result1LLVar(var,1));
                }
                break;
            default:
                callback.onReceivePbocSetPublicKey(null);
                break;
        }
    }

    @Override
    public void requestPbocSetAID(int opt, byte[] aid) {
        byte[] head;
        byte[] param;
        head = PackageUtils.CMD_TERMINAL_SET_AID;
        param = new Param1LLVar(opt, aid).toBytes();
        // Uses the same routing as requestPbocSetPublicKey, with the AID command and
        // handlePbocAid.
        if (ConnSession.getInstance().getPbocType() == 0) {
            // K100/K100S use the local EMV kernel, other machines get the command
            if (ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100 || ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100S) {
                handlePbocAid(opt, aid);
            } else {
                sendCommand(head, param);
            }
        } else if (ConnSession.getInstance().getPbocType() == 1) {
            // Use the local EMV kernel
            handlePbocAid(opt, aid);
        } else {
            sendCommand(head, param);
        }
    }

    /**
     * Works like handlePbocPublicKey but for AIDs: delete all, store one AID (reported only when
     * setAid returns 1), or report null for any other opt.
     */
    private void handlePbocAid(int opt, byte[] aid) {
        byte[] var = null;
        switch (opt) {
            case 1:               //delete
                emvL2.delAllAid();
                var = new byte[]{(byte) (0x01)};
                callback.onReceivePbocSetAID(new Result1LLVar(var, 1));
                break;
            case 2:                  //save
                int flag = emvL2.setAid(aid, aid.length);
                if (1 == flag) {
                    var = new byte[]{(byte) (0x01)};
                    callback.onReceivePbocSetAID(new Result1LLVar(var, 1));
                }
                break;
            default:                 //error
                callback.onReceivePbocSetAID(null);
                break;
        }
    }

    @Override
    public void requestDataEncryptionAndDecrypt(int mode, int keyFrom, int keyIndex, int keyTo, byte[] iv, byte[] data) {
        byte[] head = PackageUtils.CMD_DEVICE_DATA_ENCRYANDDECRYPT;
        // Layout: mode, keyFrom, keyIndex and keyTo as one byte each, then iv, then two length
        // bytes, then data. With an 8-byte iv and 16 bytes of data, the block is 4 + 8 + 2 + 16 =
        // 30 bytes. iv and data must not be null.
        byte[] param = new byte[1 + 1 + 2 + iv.length + 2 + data.length];

        // Only the first two bytes of this BCD form are copied into the packet.
        byte[] bytesDataLen = ByteUtils.int2BCDByteArray(data.length);  //data length

        param[0] = (byte) mode;
        param[1] = (byte) keyFrom;
        param[2] = (byte) keyIndex;
        param[3] = (byte) keyTo;
        System.arraycopy(iv, 0, param, 4, iv.length);

        int len = 4 + iv.length;
        param[len++] = bytesDataLen[0];
        param[len++] = bytesDataLen[1];

        System.arraycopy(data, 0, param, len, data.length);
        sendCommand(head, param);
    }

    @Override
    public void requestUpdatePrivateKey(int keyIndex, int mode, FileBean fileBean) {
    }

    @Override
    public void requestUpdateMasterKey(int mode, int keyIndex, byte[] iv) {
        byte[] head = PackageUtils.CMD_DEVICE_UPDATE_MASTER_KEY;
        // MasterKeyTranBytes decides how the master-key fields are serialized.
        byte[] param = MasterKeyTranBytes.toBytes(new MasterKey(mode, keyIndex, iv));
        sendCommand(head, param);
    }

    @Override
    public void requestUpdateEncMasterKey(int keyIndex, int index, int mode, int len, byte[] iv, byte[] data) {
        byte[] head = PackageUtils.CMD_DEVICE_UPDATE_ENC_MASTER_KEY;
        // This MasterKey constructor takes its fields in a different order from the one in
        // requestUpdateMasterKey. data is appended by the two-argument toBytes.
        byte[] param = MasterKeyTranBytes.toBytes(new MasterKey(keyIndex, iv, mode, index, len), data);
        sendCommand(head, param);
    }

    @Override
    public void requestUpdateWorkingKey(int count, int keyIndex, WorkingKeys.WorkingKey[] wKey) {
        byte[] head = PackageUtils.CMD_DEVICE_UPDATE_WORKING_KEY;
        // count and the working-key array are serialized together by WorkingKeyTranBytes.
        byte[] param = WorkingKeyTranBytes.toBytes(new WorkingKeys(count, wKey));
        sendCommand(head, param);
    }

    @Override
    public void requestCheckMAC(int keyIndex, int modeIndex, int algorithm, byte[] output, byte[] parameter, byte[] checkMac) {
        byte[] head = PackageUtils.CMD_DEVICE_CHECK_MAC;
        byte[] param = MACTranBytes.toBytes(new CheckMAC(keyIndex, modeIndex, algorithm, output, parameter, checkMac));
        sendCommand(head, param);
    }

    @Override
    public void requestSetPKCertificate(int mode, byte[] data) {
        byte[] head = PackageUtils.CMD_DEVICE_SET_PK_CERTIFICATE;
        byte[] param = null;
        // mode 1 sends the single byte 0x01. mode 0 sends 0x00, two BCD length bytes and then the
        // certificate data. Any other mode leaves param null and still posts the command.
        if (mode == 1) {
            param = new byte[1];
            param[0] = 0X01;
        } else if (mode == 0) {
            byte[] temp = new byte[data.length + 2];
            byte[] dataLen = ByteUtils.int2BCDByteArray(data.length);
            temp[0] = dataLen[0];
            temp[1] = dataLen[1];
            System.arraycopy(data, 0, temp, 2, data.length);
            param = new byte[temp.length + 1];
            param[0] = 0X00;
            System.arraycopy(temp, 0, param, 1, temp.length);
        }
        sendCommand(head, param);

    }

    @Override
    public void requestDesByTmsKey(EncryptionDecrypt encryptionDecrypt) {
        byte[] head = PackageUtils.CMD_DEVICE_DESBYTMSKEY;
        byte[] param = DesTmsKeyTranBytes.toBytes(encryptionDecrypt);
        sendCommand(head, param);
    }


    @Override
    public void requestCheckKey(int keyIdx, String verifyDataDES) {
        byte[] head = PackageUtils.CMD_CHECK_KEY;
        // A key index byte, followed by the ASCII bytes of verifyDataDES in a 16-byte field.
        // Shorter strings leave the rest of the field zero, and a string longer than 16 bytes
        // makes arraycopy throw.
        byte[] param = new byte[16 + 1];
        param[0] = (byte) keyIdx;
        byte[] verifyBuf = ByteUtils.string2ASCIIByteArray(verifyDataDES);
        System.arraycopy(verifyBuf, 0, param, 1, verifyBuf.length);
        sendCommand(head, param);
    }

    @Override
    public void getDeviceTwentyOneInfo(String ksn) {
        LogUtils.debug("call getDeviceTwentyOneInfo(). ksn:{}", ksn);
        byte[] head = PackageUtils.CMD_GET_TWENTYONE_INFO;
        // An empty or null ksn is replaced by a fixed default before encoding.
        String realKsn = TextUtils.isEmpty(ksn) ? "123456" : ksn;

        // getBytes uses the platform default charset. The packet is a leading byte of 1 followed
        // by the KSN bytes.
        byte[] cmdTxt = realKsn.getBytes();
        byte[] param = new byte[cmdTxt.length + 1];
        param[0] = (byte) 1;
        System.arraycopy(cmdTxt, 0, param, 1, cmdTxt.length);
        sendCommand(head, param);
    }

}
