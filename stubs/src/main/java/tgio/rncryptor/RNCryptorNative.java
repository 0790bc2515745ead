// Stand-in for the RNCryptorNative library class RNCryptorNative: RNCryptor v3 messages (AES-256-CBC + HMAC-SHA256,
// PBKDF2-SHA1 keys, 10000 rounds) built with the JDK's own ciphers and returned as Base64 text bytes.
package tgio.rncryptor;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds and reads password-based messages laid out as version byte 3, an options byte, an 8-byte
 * key salt, an 8-byte HMAC salt, a 16-byte IV, AES-CBC ciphertext and a 32-byte HMAC-SHA256 over
 * everything before it, all Base64-encoded; each salt derives its own PBKDF2 key, and decrypt
 * checks the HMAC before decrypting.
 */
public class RNCryptorNative {

    private static final int ROUNDS = 10000;
    private static final SecureRandom RANDOM = new SecureRandom();

    public byte[] encrypt(String raw, String password) {
        try {
            byte[] encSalt = random(8), hmacSalt = random(8), iv = random(16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key(password, encSalt), "AES"), new IvParameterSpec(iv));
            byte[] cipherText = cipher.doFinal(raw.getBytes(StandardCharsets.UTF_8));
            ByteBuffer message = ByteBuffer.allocate(34 + cipherText.length);
            message.put((byte) 3).put((byte) 1).put(encSalt).put(hmacSalt).put(iv).put(cipherText);
            byte[] hmac = hmac(password, hmacSalt, message.array());
            byte[] out = Arrays.copyOf(message.array(), message.capacity() + hmac.length);
            System.arraycopy(hmac, 0, out, message.capacity(), hmac.length);
            return Base64.getEncoder().encode(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reverse of encrypt, for the backend stand-in that checks passwords; null when the message does not verify. */
    public String decrypt(String encrypted, String password) {
        try {
            byte[] in = Base64.getDecoder().decode(encrypted);
            if (in.length < 66 || in[0] != 3) return null;
            byte[] message = Arrays.copyOf(in, in.length - 32);
            if (!MessageDigest.isEqual(hmac(password, Arrays.copyOfRange(in, 10, 18), message),
                    Arrays.copyOfRange(in, in.length - 32, in.length))) return null;
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key(password, Arrays.copyOfRange(in, 2, 10)), "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(in, 18, 34)));
            return new String(cipher.doFinal(Arrays.copyOfRange(in, 34, message.length)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static byte[] hmac(String password, byte[] salt, byte[] data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key(password, salt), "HmacSHA256"));
        return mac.doFinal(data);
    }

    private static byte[] key(String password, byte[] salt) throws GeneralSecurityException {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, ROUNDS, 256);
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
    }

    private static byte[] random(int size) {
        byte[] bytes = new byte[size];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}
