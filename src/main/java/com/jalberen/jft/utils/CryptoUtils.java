/*
 * Provides AES encryption under a key derived from any string, hex encoding of the ciphertext,
 * SHA-256-with-RSA signing with Base64 output, and loading of RSA private keys from PEM text or
 * keystores. The hex-string methods turn text into UTF-8 bytes, pass them to the byte-level AES
 * methods and hex-encode the result; decryption runs the same steps in reverse. Keys come from
 * loadPrivateKeyFromStore, which either hands off to readPemPrivateKey and parsePkcs8PrivateKey or
 * loads a JKS or PKCS12 store, and the key it returns can be passed to signSha256WithRsa. The AES
 * and signing helpers print the stack trace and return null on failure, while the key loaders
 * rethrow a plain Exception that carries a message.
 */
package com.jalberen.jft.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Enumeration;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 *@Description: Encrypt Utils
 **/
public class CryptoUtils {

    /**
     * Every AES call uses this one transformation, so encryption and decryption agree on it. PKCS5
     * padding rounds the output up to the next 16-byte block: 5 bytes become 16, and 16 bytes
     * become 32.
     */
    private static final String AES_TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final String DEFAULT_KEY = "YOUR_AES_KEY";

    /**
     * Turns any key string into exactly 32 characters. Null becomes empty, short keys are padded
     * on the right with '0' characters and long keys are cut, so "abc" becomes "abc" plus 29
     * zeros. An ASCII key then encodes to 32 bytes, which is a 256-bit AES key. A key with
     * multi-byte characters encodes to more than 32 bytes, Cipher.init rejects it, and the AES
     * callers return null.
     */
    private static SecretKeySpec toAesKey(final String key) {
        final String aesKey = key == null ? "" : key;
        final StringBuffer keyBuffer = new StringBuffer(32);
        keyBuffer.append(aesKey);
        while (keyBuffer.length() < 32) {
            keyBuffer.append("0");
        }
        // Cutting keeps only the first 32 characters, so keys that share a 32-character prefix
        // give the same AES key.
        if (keyBuffer.length() > 32) {
            keyBuffer.setLength(32);
        }
        byte[] keyBytes = null;
        try {
            keyBytes = keyBuffer.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return new SecretKeySpec(keyBytes, "AES");
    }

    /**
     * Encrypts under the fixed DEFAULT_KEY string, so only aesDecryptWithDefaultKey or
     * aesDecryptFromHex given that same string can reverse it.
     */
    public static String aesEncryptWithDefaultKey(final String text) {
        return aesEncryptToHex(text, DEFAULT_KEY);
    }

    /**
     * Returns the raw ciphertext, or null when getting, initialising or running the cipher throws,
     * so callers must check for null.
     */
    public static byte[] aesEncryptBytes(final byte[] plain, final String aesKey) {
        try {
            final SecretKeySpec key = toAesKey(aesKey);
            final Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(plain);
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The hex output is twice the padded ciphertext length: a 5-character ASCII text pads to 16
     * bytes and gives 32 hex characters.
     */
    public static String aesEncryptToHex(final String text, final String aesKey) {
        byte[] textBytes = null;
        try {
            textBytes = text.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        final byte[] cipher = aesEncryptBytes(textBytes, aesKey);
        return toHexString(cipher);
    }

    public static String aesDecryptWithDefaultKey(final String hex) {
        return aesDecryptFromHex(hex, DEFAULT_KEY);
    }

    /**
     * If the input length is not a multiple of 16, or its padding does not check out after
     * decryption, doFinal throws and this method returns null instead of passing the exception on.
     */
    public static byte[] aesDecryptBytes(final byte[] cipher, final String aesKey) {
        try {
            final SecretKeySpec key = toAesKey(aesKey);
            final Cipher cipher2 = Cipher.getInstance(AES_TRANSFORMATION);
            cipher2.init(Cipher.DECRYPT_MODE, key);
            return cipher2.doFinal(cipher);
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reverses aesEncryptToHex. Because a failed decryption returns null, the caller cannot tell a
     * wrong key from bad input.
     */
    public static String aesDecryptFromHex(final String hex, final String aesKey) {
        byte[] cipherBytes = null;
        try {
            cipherBytes = hexToBytes(hex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final byte[] plain = aesDecryptBytes(cipherBytes, aesKey);
        if (plain == null) {
            return null;
        }
        String text = null;
        try {
            text = new String(plain, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * 将byte数组转换为16进制字符串
     * @param bytes
     */
    public static String toHexString(final byte[] bytes){
        // Each byte becomes exactly two hex digits, so the buffer is sized to twice the input
        // length.
        final StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // The 0xff mask maps negative bytes to 0–255; without it, the byte -1 would print as
            // ffffffff instead of ff.
            int interger = bytes[i] & 0xff;
            final String str = Integer.toHexString(interger);
            // Values below 16 give a single digit (10 gives "a"), so a leading zero keeps every
            // byte at two characters and lets the string be decoded by position.
            if (str.length() == 1) {
                sb.append("0");
            }
            sb.append(str);
        }
        // The output is upper case: {0x0A, 0xFF} becomes "0AFF". hexToBytes lowercases its input
        // first, so either case decodes.
        return sb.toString().toUpperCase();
    }

    /**
     * 将16进制字符串转换成byte数组
     * @param hexString
     */
    private static byte[] hexToBytes(final String hexString) {
        // Null, or a string shorter than two characters, gives an empty array rather than an
        // error.
        if (hexString == null || hexString.length() < 2) {
            return new byte[0];
        }
        final String upperCaseString = hexString.toLowerCase();
        // The length is half the string length, rounded down, so a trailing odd character is
        // dropped: "0AF" gives one byte.
        final byte[] bytes = new byte[upperCaseString.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            final int startIndex = i * 2;
            String intStr = upperCaseString.substring(startIndex, startIndex + 2);
            // Integer.parseInt throws NumberFormatException on a pair that is not hex.
            // aesDecryptFromHex catches it and passes a null array on to decryption.
            int interger = Integer.parseInt(intStr, 16) & 0xff;
            // Values 128–255 wrap to negative bytes in the cast, which keeps the bit pattern that
            // toHexString reads back through its 0xff mask.
            bytes[i] = (byte) interger;
        }
        return bytes;
    }

    /**
     * 用私钥对字符串签名，返回Base64编码的签名
     *
     * @param privateKey  私钥
     * @param content     要进行签名的字符串
     */
    public static String signSha256WithRsa(final PrivateKey privateKey, final String content) {
        try {
            // Signs the UTF-8 bytes of content, so a verifier must encode the same text the same
            // way. A null key or null content lands in the catch and gives null.
            Signature signature = Signature.getInstance("SHA256WithRSA"); // RSA签名使用SHA256WithRSA算法。
            signature.initSign(privateKey);
            signature.update(content.getBytes("UTF-8"));
            final byte[] signed = signature.sign();
            return new String(Base64.encodeBase64(signed));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 读取密钥
     *
     * @param in pem文件输入流
     * @throws Exception 未标明
     */
    public static PrivateKey readPemPrivateKey(InputStream in) throws Exception {
        // Builds the Base64 body by skipping lines that start with '-' (the BEGIN and END markers)
        // and joining the rest. Only unencrypted PKCS#8 content parses; other PEM bodies fail in
        // parsePkcs8PrivateKey.
        BufferedReader bufReader = new BufferedReader(new InputStreamReader(in));
        try {
            StringBuilder pkcs8Lines = new StringBuilder();
            String line;
            while ((line = bufReader.readLine()) != null) {
                if (line.charAt(0) == '-') {
                    continue;
                }
                pkcs8Lines.append(line).append('\r');
            }
            return parsePkcs8PrivateKey(pkcs8Lines.toString());
        } catch (IOException e) {
            throw new Exception("私钥数据读取错误");
        } catch (NullPointerException e) {
            throw new Exception("私钥输入流为空");
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (Exception ee) {
                    throw new Exception("关闭输入缓存流出错");
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ee) {
                    throw new Exception("关闭输入流出错");
                }
            }
        }
    }

    /**
     * pkcs #8规格私钥字符串转化
     *
     * @param base64PrivateKeyContent 私钥字符串
     * @throws Exception 未标明的错误类型
     */
    public static PrivateKey parsePkcs8PrivateKey(String base64PrivateKeyContent) throws Exception {
        try {
            // Commons Codec skips characters outside the Base64 alphabet, such as the '\r'
            // separators that readPemPrivateKey inserts.
            byte[] buffer = Base64.decodeBase64(base64PrivateKeyContent);
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(buffer);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return (RSAPrivateKey) keyFactory.generatePrivate(keySpec);
        } catch (NoSuchAlgorithmException e) {
            throw new Exception("无此算法");
        } catch (InvalidKeySpecException e) {
            // Malformed PKCS#8 data, or data that is not an RSA key, arrives here as
            // InvalidKeySpecException.
            throw new Exception("私钥非法");
        } catch (NullPointerException e) {
            throw new Exception("私钥数据为空");
        }
    }

    /**
     * 从证书中读取私钥
     * @param in 输入流
     * @param keyStoreType 证书类型
     * @param password 证书密码
     */
    public static PrivateKey loadPrivateKeyFromStore(InputStream in,String keyStoreType,String password) throws Exception {
        // Maps the caller's name to a store type, ignoring case. "keystore", null and any unknown
        // name give JKS; "pfx" gives PKCS12; "pem" skips KeyStore and reads PEM text.
        String type = "JKS";
        if("keystore".equalsIgnoreCase(keyStoreType)){
            type = "JKS";
        }else if("pfx".equalsIgnoreCase(keyStoreType)){
            type = "PKCS12";
        }else if("pem".equalsIgnoreCase(keyStoreType)){
            type = "PEM";
        }
        try {
            if(type.equalsIgnoreCase("PEM")){
                return readPemPrivateKey(in);
            } else {
                // 加载证书
                KeyStore keyStore = KeyStore.getInstance(type);
                // The same password opens the store and every key entry. A null password makes
                // toCharArray throw NullPointerException, which the catch below turns into a
                // message exception.
                char[] nPassword = null;
                // 密钥库口令
                nPassword = password.toCharArray();
                keyStore.load(in, nPassword);

                PrivateKey privateKey = null;
                // Returns the key from the first alias that holds one, in the store's enumeration
                // order. Entries without a key give null and are passed over, so a store with no
                // key entries returns null.
                Enumeration<String> en = keyStore.aliases();
                while (en.hasMoreElements()) {
                    String keyAlias =  en.nextElement();
                    privateKey = (PrivateKey) keyStore.getKey(keyAlias, nPassword); //密钥库中的私钥
                    if(privateKey != null){
                        break;
                    }
                }

                return privateKey;
            }
        } catch (NoSuchAlgorithmException e) {
            throw new Exception("无此算法");
        } catch (InvalidKeySpecException e) {
            throw new Exception("公钥非法");
        } catch (IOException e) {
            throw new Exception("公钥数据内容读取错误");
        } catch (NullPointerException e) {
            throw new Exception("公钥数据为空");
        } finally {
            // Runs for both branches. On the PEM path, readPemPrivateKey has already closed this
            // stream, so this is a second close.
            if (in!= null) {
                try {
                    in.close();
                } catch (Exception e) {
                    throw new Exception("关闭输入流出错");
                }
            }
        }
    }
}
