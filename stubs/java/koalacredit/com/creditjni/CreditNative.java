package koalacredit.com.creditjni;

import android.util.Base64;

import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the credit SDK's native key library (outside code, not served by any registry). The
 * native library hands out the RSA public key that request keys are sealed with; this one makes a
 * key pair for the process and hands out its public half, X.509 encoded in Base64.
 */
public class CreditNative {

    public static String getPublicKey() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            byte[] encoded = generator.generateKeyPair().getPublic().getEncoded();
            return Base64.encodeToString(encoded, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
