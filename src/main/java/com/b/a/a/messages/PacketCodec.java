/*
 * Wraps hex commands in the terminal's framed packet format and unwraps replies, with an optional
 * secure-channel layer on top. encryptToPacket encrypts a command with 3DES and appends a DES MAC,
 * then passes the result to buildPacket. buildPacket adds the 0x5a 0x5b header, a length field,
 * the command head and a byte-swapped checksum. decryptResponse reverses the secure layer: it
 * checks the trailing MAC before decrypting. The keys for both come from the shared StorageKeys
 * strings. validateChecksum checks packets from buildPacket, while buildFrame and parseFrame
 * handle the separate FrameEncoder format.
 */
package com.b.a.a.messages;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import com.b.a.a.util.ByteUtil;
import com.b.a.a.util.DesCipherUtil;
import com.b.a.a.util.HexUtil;
import com.b.a.a.util.Logger;
import com.b.a.service.model.StorageKeys;

public class PacketCodec {
    private static final String TAG = "p";


    /**
     * The key is built from StorageKeys.peripheralAddress and the MAC key from
     * StorageKeys.peripheralName. Both must hold these hex values before this is called.
     */
    public static byte[] encryptToPacket(String command) {
        Logger.d(TAG,"安全通道加密之前数据:  " + command);
        byte[] apdu = null;
        try {
            //安全通道加密3des
            final SecretKey key = DesCipherUtil.toTripleDesKey(HexUtil.hexToBytes(StorageKeys.peripheralAddress));
            final byte[] needEncode1 = HexUtil.hexToBytes(command);
            final byte[] encodedData = DesCipherUtil.encrypt3Des(needEncode1,key);
            final String encodedDataHex = HexUtil.bytesToHex(encodedData);
            Logger.d(TAG,"安全通道加密数据： "+encodedDataHex );
            // The MAC is computed over the ciphertext, not the plaintext, so decryptResponse can
            // check it before decrypting.
            final byte[] mac = DesCipherUtil.generateDesMac(encodedData,HexUtil.hexToBytes(StorageKeys.peripheralName));
            final String macString = HexUtil.bytesToHex(mac);
            Logger.d(TAG,"加密数据算出的MAC:  "+macString );
            // The ciphertext and the MAC are joined as hex and converted back, giving ciphertext
            // bytes followed directly by MAC bytes.
            final String temp = encodedDataHex+macString;
            apdu = HexUtil.hexToBytes(temp);
        } catch (InvalidKeyException | NoSuchAlgorithmException | BadPaddingException | InvalidAlgorithmParameterException | InvalidKeySpecException | NoSuchPaddingException | IllegalBlockSizeException e) {
            // On any crypto failure only the stack trace is printed, apdu stays null, and
            // buildPacket is called with null.
            e.printStackTrace();
        }

        String cmdHead = "74020000";


        byte[] sendText = PacketCodec.buildPacket(cmdHead, apdu);

        return sendText;
    }

    /**
     * The length value counts the header, four more bytes and the frame. The two length bytes and
     * the checksum are placed around it, and the checksum covers everything before it.
     */
    public static byte[] buildPacket(String cmdNo, byte[] frame) {
        Logger.d(TAG, "getHeader: " + HexUtil.bytesToHex(frame));
        final byte[] header = {0x5a, 0x5b};
        final int len;
        // With no frame the length is 2 + 4 = 6.
        if (frame == null) {
            len = header.length + 4;
        } else {
            final int somth = frame.length;
            ByteUtil.copyRange(ByteUtil.intToBytes(somth), 3, 1);
            // For a 16-byte frame, len = 16 + 4 + 2 = 22.
            len = somth + 4 
                    + header.length;
        }

        // Takes bytes 2 and 3 of ByteUtil.intToBytes(len). The first goes through the nibble
        // arithmetic below, and the second is written first.
        final byte[] splitLen = ByteUtil.copyRange(ByteUtil.intToBytes(len), 2, 2);
        final int temp = (splitLen[0]&0xf)-0x80;
        final byte[] copyLen = ByteUtil.copyRange(ByteUtil.intToBytes(temp), 3, 1);
        final byte[] bytes = {splitLen[1],copyLen[0]};
        byte[] newLen = bytes;
        byte[] data = ByteUtil.concat(header,newLen);
        data = ByteUtil.concat(data,HexUtil.hexToBytes(cmdNo));
        if (frame != null) {
            data = ByteUtil.concat(data,frame);
        }
        // The checksum covers the header, the length, the command head and the frame. It is
        // appended with its two bytes swapped, which is the order validateChecksum expects.
        final byte[] verify = ByteUtil.checksum(data);
        final byte[] temp1 = {verify[1],verify[0]};
        data = ByteUtil.concat(data,temp1);
        return data;
    }

    /**
     * The last 8 bytes are the MAC and everything before them is ciphertext, so apdu must hold at
     * least 8 bytes. A MAC mismatch returns null without decrypting.
     */
    public static byte[] decryptResponse(final byte[] apdu) {
        byte[] data = null;
        final byte[] beforeVerify = ByteUtil.copyRange(apdu, 0, apdu.length - 8);
        final byte[] verigy = ByteUtil.copyRange(apdu, apdu.length - 8, 8);
        try {

            final byte[] mac = DesCipherUtil.generateDesMac(beforeVerify,HexUtil.hexToBytes(StorageKeys.peripheralName));
            if (Arrays.equals(verigy,mac)) {
                data = DesCipherUtil.decrypt3Des(beforeVerify,DesCipherUtil.toTripleDesKey(HexUtil.hexToBytes(StorageKeys.peripheralAddress)));
                final String hex = HexUtil.bytesToHex(data);
                Logger.d(TAG,"get Response :" + hex);
                // Finds the status word 9000 in the hex text. If it is missing, only the first two
                // plaintext bytes are returned.
                final int i = hex.lastIndexOf("9000");
                if(i==-1){
                    data = ByteUtil.copyRange(data,0,2);
                    Logger.d(TAG,"after tunnel unFind:"+HexUtil.bytesToHex(data));
                    return data;
                }

                // Cuts the plaintext before the status word. For example, hex 0102039000 gives i =
                // 6 and keeps 3 bytes.
                data = ByteUtil.copyRange(data,0,i/2);
            }
        } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException | InvalidKeySpecException e) {
            e.printStackTrace();
        }
        Logger.d(TAG,"after tunnel :"+HexUtil.bytesToHex(data));
        return data;
    }


    /** Frames a command given in hex for the terminal: see FrameEncoder. */
    public static byte[] buildFrame(String cmd) {
        return buildFrame(cmd, null);
    }

    /**
     * The optional data is appended after the command bytes before encoding. buildFrame(cmd)
     * passes null, which encodes the command alone.
     */
    public static byte[] buildFrame(String cmd, byte[] data) {
        final byte[] body = HexUtil.hexToBytes(cmd);
        return FrameEncoder.encodeFrame(data == null ? body : ByteUtil.concat(body, data));
    }

    /** Strips the two-byte frame length and the checksum; null when either does not match. */
    public static byte[] parseFrame(final byte[] frame) {
        // The leading short must equal the length minus its own two bytes. For example, a 7-byte
        // frame needs the value 5.
        if (frame.length < 4 || (ByteUtil.bytesToShort(frame) & 0xffff) != frame.length - 2) {
            return null;
        }
        final byte[] body = ByteUtil.copyRange(frame, 2, frame.length - 4);
        // The checksum here is compared in stored order, unlike validateChecksum, which swaps the
        // two bytes.
        return Arrays.equals(ByteUtil.computeChecksum(body), ByteUtil.copyRange(frame, frame.length - 2, 2)) ? body : null;
    }

    /**
     * Recomputes ByteUtil.checksum over all but the last two bytes and compares it with those two
     * bytes read in reverse. This matches buildPacket's swapped order. It returns the same array
     * on a match and null otherwise.
     */
    public static byte[] validateChecksum(final byte[] data) {

        final byte[] parseSum = ByteUtil.checksum(ByteUtil.copyRange(data, 0, data.length - 2));
        byte tru,ru;
        tru = data[data.length - 1];
        ru=   data[data.length - 2];
        final boolean isTrue = Arrays.equals(parseSum,new byte[]{tru,ru});
        if (isTrue)
            return data;

        return null;
    }

}
