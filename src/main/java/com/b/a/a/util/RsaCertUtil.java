/*
 * Wraps the JCA for one certificate-based flow. parseCertificatePublicKey takes the public key out
 * of an X.509 certificate, and that key then feeds verifySha1WithRsa or encryptWithPublicKeyPkcs1.
 * None of the three methods hold state. Each prints the stack trace on failure and returns null or
 * false instead of throwing.
 */
package com.b.a.a.util;

import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.crypto.Cipher;

/**
 * 证书公钥解析、SHA1withRSA验签及RSA公钥加密<br/>
 * 
 */
public final class RsaCertUtil {

    /**
     * 解析证书中的公钥
     * 
     * @param certStream
     *               证书输入流
     * @return 公钥，解析失败时为null
     */
    public static PublicKey parseCertificatePublicKey(InputStream certStream) {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // Reads one certificate from the stream and leaves the stream open for the caller to
            // close.
            Certificate certificate = certificateFactory.generateCertificate(certStream);
            return certificate.getPublicKey();
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        // Reached only after a CertificateException, so callers must check for null before passing
        // the key on.
        return null;
    }

    /**
     * SHA1withRSA验签
     * 
     * @param data
     *               原始数据
     * @param publicKey
     *               公钥
     * @param signature
     *               签名数字
     * @return 验签是否通过
     */
    public static boolean verifySha1WithRsa(byte[] data, PublicKey publicKey, byte[] signature) {
        Signature verifySignature;
        boolean flag = false;
        try {
            verifySignature = Signature.getInstance("SHA1withRSA");
            // Key problems raise InvalidKeyException here, which is caught, so the method returns
            // false instead of throwing.
            verifySignature.initVerify(publicKey);
            verifySignature.update(data);
            flag = verifySignature.verify(signature);
        } catch (NoSuchAlgorithmException | SignatureException | InvalidKeyException e) {

            e.printStackTrace();
        }

        // false covers both a signature mismatch and every caught exception, so callers cannot
        // tell them apart.
        return flag;
    }

    /**
     * Pkcs1RSA公钥加密
     * 
     * @param data
     *               待加密数据
     * @param publicKey
     *               公钥
     * @return 加密结果，失败时为null
     */
    public static byte[] encryptWithPublicKeyPkcs1(byte[] data, PublicKey publicKey) {
        Cipher cipher;
        byte[] result = null;
        try {
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // PKCS#1 v1.5 limits input to the key size in bytes minus 11, for example 245 bytes
            // for a 2048-bit key; longer data makes doFinal throw, and result stays null.
            result = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
