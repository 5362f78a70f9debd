/*
 * MD5 hex helpers; encode returns exactly what md5 returns.
 */
package cc.sylerel.openapi.framework.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /**
     * UTF-8字节的MD5，小写十六进制
     */
    public static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Each byte is widened to 0..255 and written as two hex digits, so the 16-byte
                // digest becomes 32 lowercase characters.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 must be present on every Java platform, so this unchecked wrap is not expected
            // to fire.
            throw new RuntimeException(e);
        }
    }

    public static String encode(String str) {
        return md5(str);
    }
}
