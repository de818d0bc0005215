package crypto;

import javax.crypto.Cipher;

/**
 * Holder of the cipher that SignatureVerifier would use to read its hidden values, keyed by the
 * app's signing certificate. The hidden values are not decoded in this project, so no cipher is
 * made: cipher stays null and SignatureVerifier.decryptValue keeps its input.
 */
public class CipherWrapper {
    public Cipher cipher;

    public CipherWrapper(String key) {
    }
}
