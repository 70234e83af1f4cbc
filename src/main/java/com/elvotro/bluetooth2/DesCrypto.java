/*
 * Provides DES and triple-DES block operations and 4-byte MAC helpers. The four cipher methods run
 * ECB with no padding, so their input must already be a multiple of 8 bytes, while the MAC helpers
 * first pad through HexUtil.padToBlock and then encrypt. Two MAC helpers use single DES with the
 * key directly. The other two derive a per-call key from an 8-byte block that embeds 4 variable
 * bytes, and appendRandomMac appends those bytes so that computeRetailMac can reproduce the same
 * MAC from them.
 */
package com.elvotro.bluetooth2;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

import com.elvotro.fsk.decode.HexUtil;
import com.elvotro.prefs.Logger;
import com.elvotro.prefs.TripleDesCipher;

public class DesCrypto {
    private Logger logger = Logger.getInstance(DesCrypto.class);

    /**
     * 两次 DES 算法加密
     */
    public static byte[] encryptDesEde(byte[] resArray, byte[] keyArray3)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, ShortBufferException {

        // Builds a 24-byte key from bytes 0-15 of the given key followed by bytes 0-7 again, so a
        // 16-byte key K1K2 becomes K1K2K1; keyArray3 needs at least 16 bytes or arraycopy throws.
        byte[] keyArray = new byte[24]; // 生成一个24位的byte型数组
        System.arraycopy(keyArray3, 0, keyArray, 0, 16);
        System.arraycopy(keyArray3, 0, keyArray, 16, 8);

        SecretKeySpec key = new SecretKeySpec(keyArray, "DESede");

        // With no padding, resArray.length must be a multiple of 8: 16 bytes in gives 16 bytes
        // out, while 10 bytes makes the cipher throw IllegalBlockSizeException.
        Cipher la_desede = Cipher.getInstance("DESede/ECB/NOPADDING");
        la_desede.init(Cipher.ENCRYPT_MODE, key);
        byte[] ll_out = new byte[la_desede.getOutputSize(resArray.length)];
        // update writes its output into ll_out from offset 0, and doFinal then writes any
        // remaining output starting at the offset update returned.
        int ll_out_len = la_desede.update(resArray, 0, resArray.length, ll_out, 0);
        la_desede.doFinal(ll_out, ll_out_len);

        return ll_out;
    }

    /**
     * 两次 DES 算法解密
     */
    public static byte[] decryptDesEde(byte[] resArray, byte[] keyArray3)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, ShortBufferException {

        // Uses the same K1K2K1 expansion as encryptDesEde, so data encrypted there with a given
        // key decrypts here with the same key.
        byte[] keyArray = new byte[24]; // 生成一个24位的byte型数组
        System.arraycopy(keyArray3, 0, keyArray, 0, 16);
        System.arraycopy(keyArray3, 0, keyArray, 16, 8);

        SecretKeySpec key = new SecretKeySpec(keyArray, "DESede");

        Cipher la_desede = Cipher.getInstance("DESede/ECB/NOPADDING");
        la_desede.init(Cipher.DECRYPT_MODE, key);
        byte[] ll_out = new byte[la_desede.getOutputSize(resArray.length)];
        int ll_out_len = la_desede.update(resArray, 0, resArray.length, ll_out, 0);
        la_desede.doFinal(ll_out, ll_out_len);

        return ll_out;
    }

    /**
     * 单次DES 算法加密
     */
    public static byte[] encryptDes(byte[] resArray, byte[] keyArray3)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, ShortBufferException {

        // Only the first 8 bytes of keyArray3 are used and any further bytes are ignored; a
        // shorter key makes arraycopy throw.
        byte[] keyArray = new byte[8]; // 生成一个8位的byte型数组
        System.arraycopy(keyArray3, 0, keyArray, 0, 8);

        SecretKeySpec key = new SecretKeySpec(keyArray, "DES");

        Cipher la_desede = Cipher.getInstance("DES/ECB/NOPADDING");
        la_desede.init(Cipher.ENCRYPT_MODE, key);
        byte[] ll_out = new byte[la_desede.getOutputSize(resArray.length)];
        int ll_out_len = la_desede.update(resArray, 0, resArray.length, ll_out, 0);
        la_desede.doFinal(ll_out, ll_out_len);

        return ll_out;
    }

    /**
     * 单次DES 算法解密
     */
    public static byte[] decryptDes(byte[] resArray, byte[] keyArray3)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, ShortBufferException {

        byte[] keyArray = new byte[8]; // 生成一个8位的byte型数组
        System.arraycopy(keyArray3, 0, keyArray, 0, 8);

        SecretKeySpec key = new SecretKeySpec(keyArray, "DES");

        Cipher la_desede = Cipher.getInstance("DES/ECB/NOPADDING");
        la_desede.init(Cipher.DECRYPT_MODE, key);
        byte[] ll_out = new byte[la_desede.getOutputSize(resArray.length)];
        int ll_out_len = la_desede.update(resArray, 0, resArray.length, ll_out, 0);
        la_desede.doFinal(ll_out, ll_out_len);

        return ll_out;
    }

    /**
     * Add MAC
     *
     * @param inputBytes Plaintext hex data
     * @param keyArray   one key
     * @return hex data
     */
    public static byte[] computeMacAppend(byte[] inputBytes, byte[] keyArray)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, ShortBufferException {
        byte[] full = HexUtil.padToBlock(inputBytes);

        // ECB encrypts each 8-byte block on its own, so the 4 bytes copied below come from the
        // first block and depend only on the first 8 bytes of the padded input.
        byte[] mac = encryptDes(full, keyArray);

        // The result is the unpadded input followed by the 4 MAC bytes; for example, a 10-byte
        // input gives 14 bytes.
        byte[] rsNew = new byte[inputBytes.length + 4];

        System.arraycopy(inputBytes, 0, rsNew, 0, inputBytes.length);

        System.arraycopy(mac, 0, rsNew, inputBytes.length, 4);
        return rsNew;
    }
    /**
     * Calculate a 4-byte MAC with a key derived from the given 4 bytes
     *
     * @param dataBytes Plaintext hex data
     * @param keyArray   Operation key hex data
     * @param cryptoBytes   4 bytes used to derive the MAC key
     * @return hex data
     */
    public static byte[] computeRetailMac(byte[] dataBytes, byte[] keyArray,byte[] cryptoBytes) {
        // Lays out the 8-byte derivation block as FF 00, then the 4 given bytes, then AA 55;
        // cryptoBytes must hold at least 4 bytes, and only the first 4 are used.
        byte[] vendNNNN = new byte[8];

        vendNNNN[0] = (byte) 0xFF;
        vendNNNN[1] = (byte) 0x00;

        System.arraycopy(cryptoBytes, 0, vendNNNN, 2, 4);

        vendNNNN[6] = (byte) 0xAA;
        vendNNNN[7] = (byte) 0x55;

        TripleDesCipher cipher=new TripleDesCipher();

       // The MAC below is keyed with this derived key rather than with keyArray directly.
       byte[] newKeys = cipher.encryptWithComplement(keyArray, vendNNNN);

       byte[] mac = cipher.encryptCbc2(HexUtil.padToBlock(dataBytes), newKeys);

        // Keeps the first 4 bytes of encryptCbc2's output as the MAC.
        byte[] rsNew = new byte[4];

        System.arraycopy(mac, 0, rsNew, 0, 4);

        return rsNew;
    }

    /**
     * Append MAC and the 4 random bytes used to derive its key
     * @param inputBytes Plaintext hex data
     * @param keyArray   one key
     * @return hex data
     */
    public static byte[] appendRandomMac(byte[] inputBytes, byte[] keyArray) {
        // Uses the same derivation layout as computeRetailMac, but the 4 middle bytes are random
        // and are also kept in rs so they can be appended.
        byte[] vendNNNN = new byte[8];
        byte[] rs = new byte[4];

        vendNNNN[0] = (byte) 0xFF;
        vendNNNN[1] = (byte) 0x00;

        SecureRandom rand = new SecureRandom();
        int randomNum = 0;
        for (int i = 0; i < 4; i++) {
            // nextInt(0xFF) returns 0 to 254, and the % 256 and + 0 leave that value unchanged, so
            // each random byte lies in 0x00..0xFE.
            randomNum = rand.nextInt(0xFF - 0x00) % (0xFF - 0x00 + 1) + 0x00;
            vendNNNN[i + 2] = (byte) randomNum;

            rs[i] = (byte) randomNum;

        }

        vendNNNN[6] = (byte) 0xAA;
        vendNNNN[7] = (byte) 0x55;

        TripleDesCipher cipher=new TripleDesCipher();

        // Follows the same key derivation and MAC steps as computeRetailMac, so calling that
        // method with this data, this key and the appended 4 bytes reproduces the MAC in this
        // result.
        byte[] newKeys = cipher.encryptWithComplement(keyArray, vendNNNN);

        byte[] mac = cipher.encryptCbc2(HexUtil.padToBlock(inputBytes), newKeys);

        // The layout is the input, then 4 MAC bytes, then the 4 random bytes; for example, a
        // 10-byte input gives 18 bytes, with the MAC at offsets 10-13 and the random bytes at
        // 14-17.
        byte[] rsNew = new byte[inputBytes.length + 8];

        System.arraycopy(inputBytes, 0, rsNew, 0, inputBytes.length);

        System.arraycopy(mac, 0, rsNew, inputBytes.length, 4);

        System.arraycopy(rs, 0, rsNew, inputBytes.length + 4, 4);

        return rsNew;
    }

    /**
     * Calculate MAC
     *
     * @param inputBytes Plaintext hex data
     * @param keyArray   one key
     * @return hex data
     */
    public static byte[] computeMac4(byte[] inputBytes, byte[] keyArray)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, ShortBufferException {
        // Runs the same single-DES ECB steps as computeMacAppend but returns only the 4 MAC bytes,
        // so computeMacAppend's last 4 bytes equal this result for the same input and key.
        byte[] full = HexUtil.padToBlock(inputBytes);

        byte[] mac = encryptDes(full, keyArray);

        byte[] newmac = new byte[4];

        System.arraycopy(mac, 0, newmac, 0, 4);
        return newmac;
    }

}
