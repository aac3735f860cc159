/*
 * Hashing helper behind derived passwords: the 32 digest bytes are each formatted as two lowercase
 * hex digits, giving a fixed 64-character string.
 */
package security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class SignatureUtil {
    /**
     * Lowercase hex SHA-256 of the UTF-8 bytes of input.
     */
    public static String hash(String input) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(input.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
