/*
 * Collects stateless RSA helpers over the JCA: building keys from raw numbers or encoded forms,
 * encrypting and decrypting with either key, MD5withRSA signing and verifying, and generating key
 * pairs. Keys come in as strings and are decoded on every call, with encoded forms passing through
 * decodeBase64 and encodeBase64. Key formats differ by method. Signing and encryptWithPrivateKey
 * expect Base64 PKCS#8, decryptWithPrivateKey expects hex PKCS#8, and the public-key methods
 * expect Base64 X.509. encryptWithPublicKey instead builds its key from a hex modulus.
 * generateKeyPairMap works with the two getters, which read its map by the private name constants.
 */
package com.b.a.a.util;

import android.util.Base64;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * RSA工具：密钥构建、加解密、签名与验签<br/>
 * 签名结果为 byte[] 类型，通过BASE64编码后展示 <BR/>
 * <b>构建签名</b>:采用MD5withRSA算法、采用私钥对内容签名<br/>
 * <b>对签名结果进行验证</b>:采用MD5withRSA算法、采用公钥验签
 */
public class RsaUtil {

    /**
     * 密钥算法
     */
    public static final String ALGORITHM = "RSA";
    /**
     * 无填充的RSA变换
     */
    public static final String RSA_NO_PADDING_TRANSFORMATION = "RSA/ECB/NoPadding";
    /**
     * 签名算法
     */
    public static final String MD5_WITH_RSA = "MD5withRSA";
    /**
     * 公钥
     */
    private static final String PUBLIC_KEY_NAME = "RSAPublicKey";
    /**
     * 私钥
     */
    private static final String PRIVATE_KEY_NAME = "RSAPrivateKey";

    /**
     * 构建私钥
     * 
     * @param modulus
     *               密钥参数:模（十进制）
     * @param privateExponent
     *               密钥参数:私钥指数（十进制）
     * @return RSA私钥
     * @throws NoSuchAlgorithmException
     *          非法算法参数异常
     * @throws InvalidKeySpecException
     *          无效的密钥规格异常
     */
    public static PrivateKey buildPrivateKey(String modulus, String privateExponent)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Both values are parsed as base-10 strings; a non-numeric string throws
        // NumberFormatException, which is not among the declared exceptions.
        BigInteger m = new BigInteger(modulus);
        BigInteger e = new BigInteger(privateExponent);
        RSAPrivateKeySpec keySpec = new RSAPrivateKeySpec(m, e);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        return keyFactory.generatePrivate(keySpec);
    }

    /**
     * 使用模和指数生成RSA公钥
     * 
     * @param modulus
     *               密钥参数:模
     * @param publicExponent
     *               密钥参数:公开指数（十进制）
     * @return RSA公钥
     * @throws NoSuchAlgorithmException
     *          非法算法参数异常
     * @throws InvalidKeySpecException
     *          非法密匙规格异常
     */
    public static PublicKey buildPublicKey(byte[] modulus, String publicExponent)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        // new BigInteger(byte[]) reads the bytes as signed big-endian, so a modulus whose first
        // byte has its top bit set becomes negative unless a 0x00 byte is put in front, as
        // encryptWithPublicKey does.
        BigInteger m = new BigInteger(modulus);
        // The exponent is a decimal string such as "65537".
        BigInteger e = new BigInteger(publicExponent);
        RSAPublicKeySpec keySpec = new RSAPublicKeySpec(m, e);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        return keyFactory.generatePublic(keySpec);
    }

    /**
     * 对Base64编码的数据使用私钥解密
     * 
     * @param data
     *               Base64编码的数据
     * @param privateKey
     *               私钥（Hex）
     * @return 解密的数据
     * @throws InvalidKeyException
     *          非法密匙异常
     * @throws NoSuchAlgorithmException
     *          非法算法异常
     * @throws InvalidKeySpecException
     *          非法密匙规格异常
     * @throws BadPaddingException
     *          错误的填充异常
     * @throws IllegalBlockSizeException
     *          非法数据块异常
     * @throws NoSuchPaddingException
     *          非法填充异常
     */
    public static byte[] decryptBase64WithPrivateKey(String data, String privateKey)
            throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // Only the data is Base64 here; the key must still be hex, as decryptWithPrivateKey
        // requires.
        return decryptWithPrivateKey(decodeBase64(data), privateKey);
    }

    /**
     * 使用私钥加密<br/>
     * 
     * @param data
     *               原始数据
     * @param privateKey
     *               私钥（BASE64编码）
     * @return 加密的数据
     * @throws InvalidKeyException
     *          非法密匙异常
     * @throws NoSuchAlgorithmException
     *          非法算法异常
     * @throws InvalidKeySpecException
     *          非法密匙规格异常
     * @throws BadPaddingException
     *          错误的填充异常
     * @throws IllegalBlockSizeException
     *          非法数据块异常
     * @throws NoSuchPaddingException
     *          非法填充异常
     */
    public static byte[] encryptWithPrivateKey(byte[] data, String privateKey) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // The key here is Base64 PKCS#8, unlike the hex key taken by decryptWithPrivateKey.
        byte[] keyBytes = decodeBase64(privateKey);
        //数字签名密钥标准功能
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        // 密钥工厂 用于生成密钥
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        // 私钥对象
        PrivateKey keyPrivate = keyFactory.generatePrivate(pkcs8KeySpec);
        // 密匙工厂算法 RSA 创建密钥加密 解密类
        Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
        // The cipher was requested by the bare name RSA, so mode and padding are the provider's
        // defaults; decryptWithPublicKey requests the same name for the reverse step.
        cipher.init(Cipher.ENCRYPT_MODE, keyPrivate);
        return cipher.doFinal(data);
    }

    /**
     * 使用公钥加密<br/>
     * 公钥由Hex模和指数65537构建
     * 
     * @param hexString
     *               待加密的内容（Hex）
     * @param modulus
     *               模 RSA模（Hex）
     * @return 加密的数据
     * @throws InvalidKeyException
     *          非法密匙异常
     * @throws NoSuchAlgorithmException
     *          非法算法异常
     * @throws InvalidKeySpecException
     *          非法密匙规格异常
     * @throws BadPaddingException
     *          错误的填充异常
     * @throws IllegalBlockSizeException
     *          非法数据块异常
     * @throws NoSuchPaddingException
     *          非法填充异常
     */
    public static byte[] encryptWithPublicKey(String hexString, String modulus) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        //通过模和指数生成RSA公钥
        PublicKey publicKey = buildPublicKey(HexUtil.hexToBytes("00" + modulus.trim()), "65537");
        //创建密钥加密类
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // 公钥初始化
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // hexString is decoded to raw bytes before encryption, so "123456" becomes the three bytes
        // 0x12 0x34 0x56. The key above is built from the hex modulus with a 00 prefix that keeps
        // it positive, plus the fixed exponent 65537.
        byte[] b = HexUtil.hexToBytes(hexString);
        // PKCS#1 padding limits input to the modulus size in bytes minus 11, for example 117 bytes
        // for a 1024-bit modulus; longer input makes doFinal throw.
        return cipher.doFinal(b);
    }

    /**
     * 生成公、私秘钥对，以映射返回
     * 
     * @return 密匙映射keyMap
     * @throws NoSuchAlgorithmException
     *          非法算法异常
     */
    public static Map<String, Key> generateKeyPairMap() throws NoSuchAlgorithmException {
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(ALGORITHM);
        // Each call generates a fresh 2048-bit pair.
        keyPairGenerator.initialize(2048);
        KeyPair keyPair = keyPairGenerator.generateKeyPair();
        // Capacity 2 fits the two entries written below.
        Map<String, Key> keyMap = new HashMap<String, Key>(2);
        keyMap.put(PUBLIC_KEY_NAME, keyPair.getPublic());
        keyMap.put(PRIVATE_KEY_NAME, keyPair.getPrivate());
        return keyMap;
    }

    /**
     * 用私钥对信息生成数字签名<br/>
     * 摘要采用MD5<br/>
     * base64编码展示
     * 
     * @param data
     *               待签名数据
     * @param privateKey
     *               私钥（BASE64编码）
     * 
     */
    public static String signMd5WithPrivateKey(byte[] data, String privateKey) throws InvalidKeyException,
            NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        // The private key arrives as Base64 PKCS#8, the form getPrivateKeyBase64 produces.
        byte[] keyBytes = decodeBase64(privateKey);
        //数字签名密钥标准功能
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        // 密钥工厂 用于生成密钥
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        // 私钥对象
        PrivateKey keyPrivate = keyFactory.generatePrivate(pkcs8KeySpec);
        // 创建signature 算法 signalgorithm 用于签名
        Signature signature = Signature.getInstance(MD5_WITH_RSA);
        //初始化签名key
        signature.initSign(keyPrivate);
        // 添加到签名中
        signature.update(data);
        // The signature is Base64-encoded without line breaks, the form verifyMd5WithPublicKey
        // decodes.
        return encodeBase64(signature.sign());
    }

    /**
     * 
     * 验证签名<br/>
     * 摘要采用MD5<br/>
     * base64编码展示
     * 
     * @param data
     *               原始数据 未加密
     * @param publicKey
     *               公钥（BASE64编码）
     * @param sign
     *               签名数字（BASE64编码）
     * 
     * @return 验签是否通过
     * @throws InvalidKeyException
     *          非法密匙异常
     * @throws NoSuchAlgorithmException
     *          非法算法
     * @throws SignatureException
     *          非法签名异常
     * @throws InvalidKeySpecException
     *          非法密匙规范异常
     */
    public static boolean verifyMd5WithPublicKey(byte[] data, String publicKey, String sign)
            throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        // The public key arrives as Base64 X.509, the form getPublicKeyBase64 produces.
        byte[] keyBytes = decodeBase64(publicKey);
        //数字签名密钥标准功能
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        // 密钥工程 用于生成密钥
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        // 公钥对象
        PublicKey keyPublic = keyFactory.generatePublic(x509KeySpec);
        // 创建signature 算法 signalgorithm 用于生成签名
        Signature signature = Signature.getInstance(MD5_WITH_RSA);
        // 初始化验证key
        signature.initVerify(keyPublic);

        //数据添加至签名
        signature.update(data);

        // A false return means the signature did not match; a malformed key or signature throws
        // instead.
        return signature.verify(decodeBase64(sign));
    }

    /**
     * Base64解码
     * 
     * @param data
     *               Base64字符串
     * @return 解码后的byte[]
     */
    public static byte[] decodeBase64(String data) {
        // NO_WRAP matches encodeBase64, so strings round-trip; invalid Base64 makes
        // android.util.Base64 throw IllegalArgumentException.
        return Base64.decode(data, Base64.NO_WRAP);
    }

    /**
     * 获取私钥密匙（PRIVATE_KEY_NAME）
     * 
     * @param keyMap
     *               密匙映射keyMap
     * @return BASE64编码的私钥
     */
    public static String getPrivateKeyBase64(Map<String, Key> keyMap) {
        // The map must hold PRIVATE_KEY_NAME, as maps from generateKeyPairMap do; otherwise key is
        // null and getEncoded throws NullPointerException.
        Key key = keyMap.get(PRIVATE_KEY_NAME);
        // getEncoded gives the PKCS#8 form, so the result can go straight to signMd5WithPrivateKey
        // or encryptWithPrivateKey.
        return encodeBase64(key.getEncoded());
    }

    /**
     * 通过Base64编码
     * 
     * @param data
     * @return Base64字符串
     */
    public static String encodeBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * 获取公钥密匙（PUBLIC_KEY_NAME）
     * 
     * @param keyMap
     *               密匙映射keyMap
     * @return BASE64编码的公钥
     */
    public static String getPublicKeyBase64(Map<String, Key> keyMap) {
        Key key = keyMap.get(PUBLIC_KEY_NAME);
        // getEncoded gives the X.509 form, which verifyMd5WithPublicKey and decryptWithPublicKey
        // accept after Base64 decoding.
        return encodeBase64(key.getEncoded());
    }

    /**
     * 用公匙解密
     * 
     * @param data
     *               数据源
     * @param publicKey
     *               BASE64编码的公钥
     * @return byte[]解密的数据
     */
    public static byte[] decryptWithPublicKey(byte[] data, String publicKey)
            throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        byte[] keyBytes = decodeBase64(publicKey);
        //数字签名密钥标准功能
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        // 密钥工厂 用于生成密钥
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        // 公钥对象
        PublicKey keyPublic = keyFactory.generatePublic(x509KeySpec);
        // 解密数据
        Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
        // Decrypting with the public key reverses encryptWithPrivateKey; both use the provider's
        // default RSA transformation.
        cipher.init(Cipher.DECRYPT_MODE, keyPublic);
        return cipher.doFinal(data);
    }

    /**
     * 用私钥解密<br/>
     * 
     * @param data
     *               数据源
     * @param privateKeyHex
     *               Hex编码的私钥
     * @return byte[]解密的数据
     * @throws InvalidKeyException
     *          非法密匙异常
     * @throws NoSuchAlgorithmException
     *          非法算法异常
     * @throws InvalidKeySpecException
     *          非法密匙规格异常
     * @throws BadPaddingException
     *          错误的填充异常
     * @throws IllegalBlockSizeException
     *          非法数据块异常
     * @throws NoSuchPaddingException
     *          非法填充异常
     */
    public static byte[] decryptWithPrivateKey(byte[] data, String privateKeyHex) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // The key here is hex PKCS#8, unlike the Base64 keys used elsewhere in this class.
        byte[] keyBytes = HexUtil.hexToBytes(privateKeyHex);
        //数字签名密钥标准功能
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        // 密钥工厂 用于生成密钥
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        // 私钥对象
        PrivateKey keyPrivate = keyFactory.generatePrivate(pkcs8KeySpec);
        // 对数据解密
        Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
        // RSA/None/PKCS1Padding matches the PKCS#1 padding applied by encryptWithPublicKey.
        cipher.init(Cipher.DECRYPT_MODE, keyPrivate);
        return cipher.doFinal(data);
    }

    /**
     * Prints an encrypt-then-decrypt round trip built from encryptWithPublicKey, encodeBase64,
     * decodeBase64 and decryptWithPrivateKey; any exception is only printed.
     */
    public static void main(String[] args) {
        try {
            String pubkey = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAIX0sou51RAV0qB5rXOph0foxVDwmHWZCAUEPRyERwNXn1aGhWgV6H+26f9PDkVWoG1+RDQriwkR633ydWkS3tkCAwEAAQ==";
            String pwd = "123456";
            byte[] result = encryptWithPublicKey(pwd, pubkey);

            String ms = encodeBase64(result);
            System.out.println("加密后信息:" + ms);
            String orign = new String(decryptWithPrivateKey(decodeBase64(ms),
                    "YOUR_RSA_PRIVATE_KEY"));
            System.out.println("解密后信息:" + orign);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

}
