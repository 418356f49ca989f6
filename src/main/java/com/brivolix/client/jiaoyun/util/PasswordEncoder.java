/*
 * Hashes the password's UTF-8 bytes with MD5 and writes each of the 16 digest bytes as two hex
 * digits, giving 32 characters.
 */
package com.brivolix.client.jiaoyun.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Encodes a password as lower-case hex MD5 before it is sent.
 */
public class PasswordEncoder {

    public static String encode(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking turns the signed byte into 0 to 255 so it always prints as two digits;
                // for example, -1 becomes 255, printed "ff".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            // Any failure, including a null password, surfaces as IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
