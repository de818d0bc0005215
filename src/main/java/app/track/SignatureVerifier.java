/*
 * Derives a key from the app's first signing certificate: its bytes are digested and
 * Base64-encoded, and the first 16 characters key a CipherWrapper that decryptValue applies to
 * encoded strings. Each time the key is computed afresh, scheduleVerify decrypts the static
 * keyBytes and compares the result with the full Base64 hash. On a mismatch, it posts
 * notifyListener to the main thread one second later, which reports both hashes to listener and
 * then throws. setKeyBytes must run before the first key computation.
 */
package app.track;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.ads.StringUtils;
import crypto.CipherWrapper;
import crypto.TextDecoder;

public class SignatureVerifier {

    public static SignatureVerifier instance;
    public static void prepare(Context context) {
    }

    public interface ResultCallback {
        void onResult(String fullSignatureHash, String actualHashCodeValue);
    }

    public static synchronized SignatureVerifier getInstance() {
        if (instance == null) {
            instance = new SignatureVerifier();
        }
        return instance;
    }

    public SignatureVerifier() {
    }

    /**
     * Passes true for nullParam, so the value comes back unchanged without touching the cipher.
     */
    public String identity(Context context, String value) {
        return decryptValue(context, value, true);

    }

    /**
     * Empty values are returned as they are. A decoding or decryption failure is wrapped, caught
     * by the outer handler and printed, and the original value is returned.
     */
    public final String decryptValue(Context context, String value, boolean nullParam) {
        if (nullParam) {
            return value;
        }
        if (StringUtils.isEmpty(value)) {
            return value;
        }
        CipherWrapper cipher = getCipher(context);
        try {
            try {
                byte[] encrypted = TextDecoder.decode(value);
                byte[] decrypted = cipher.cipher.doFinal(encrypted);
                value = new String(decrypted);
            } catch (Exception e) {
                throw new InterruptedException(e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public final CipherWrapper getCipher(Context context) {
        // The cipher is built lazily, once per instance, from the signature-derived key.
        if (cipher == null) {
            cipher = new CipherWrapper(computeSignatureKey(context));
        }
        return cipher;
    }

    public String computeSignatureKey(Context context) {
        // Only a non-empty cached key short-circuits; otherwise the key is recomputed from the
        // package.
        if (signatureKey != null) {
            if (!signatureKey.equals("")) {
                return signatureKey;
            }
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

            // Reads the certificate array reflectively, through a field named by a byte array.
            java.lang.reflect.Field signaturesField = PackageInfo.class.getField(new String(new byte[]{115, 105, 103, 110, 97, 116, 117, 114, 101, 115}));
            Signature[] signatures = (Signature[]) signaturesField.get(packageInfo);

            if (signatures.length > 0) {
                Signature signature = signatures[0];
                MessageDigest md = MessageDigest.getInstance(new String(new byte[]{83, 72, 65}));
                md.update(signature.toByteArray());
                // Base64.DEFAULT appends a newline, so the expected hash must match that trailing
                // newline as well.
                fullSignatureHash = new String(android.util.Base64.encode(md.digest(), android.util.Base64.DEFAULT));
                // The key is assigned before scheduleVerify runs, so the nested getCipher call
                // inside it finds this cached key.
                signatureKey = fullSignatureHash.substring(0, 16);
                if (!checked) {
                    scheduleVerify(context, null);
                }
                prepare(context);
                return signatureKey;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null when the package has no signatures or any step throws.
        return null;
    }

    public final void scheduleVerify(Context context, Integer integer) {
        String keyBytes = new String(getKeyBytes());
        String expectedHash = getInstance().decryptValue(context, keyBytes, false);
        // A mismatch schedules the callback; a match does nothing further.
        if (!fullSignatureHash.equals(expectedHash)) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> notifyListener(expectedHash, integer), 1000);
        }
    }

    /**
     * Runs on the main looper and reports the computed and expected hashes to listener before the
     * throw below.
     */
    private void notifyListener(String value, Integer number) {
        if (listener != null) {
            listener.onResult(fullSignatureHash, value);
        }
        // Throws when number is null or the key bytes are missing
        number.byteValue();
        int quotient = number / getKeyBytes()[0];
    }

    public static byte[] getKeyBytes() {
        return keyBytes;
    }

    public static void setKeyBytes(byte[] keyBytes) {
        SignatureVerifier.keyBytes = keyBytes;
    }

    /**
     * Static and shared by every instance; scheduleVerify decrypts it, and notifyListener divides
     * by its first byte.
     */
    public static byte[] keyBytes;
    public String signatureKey;
    public String fullSignatureHash;
    public ResultCallback listener;
    public CipherWrapper cipher;
    public boolean checked;
    public byte[] keyMaterial = "KEY_MATERIAL_PLACEHOLDER".getBytes();
}
