package crypto;

/**
 * Would turn a hidden value of SignatureVerifier into bytes for CipherWrapper. The hidden values
 * are not decoded in this project, so it refuses.
 */
public class TextDecoder {
    public static byte[] decode(String value) {
        throw new UnsupportedOperationException("hidden values are not decoded");
    }
}
