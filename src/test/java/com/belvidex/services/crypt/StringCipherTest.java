/*
 * Round-trips one string through StringCipher: its 21 UTF-8 bytes encrypt to three 8-byte blocks,
 * and decryption returns the text without its CR LF line break.
 */
package com.belvidex.services.crypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class StringCipherTest {

    @Test
    public void encryptThenDecryptDropsLineBreaks() {
        String text = "line one\r\nline two \u00e9";
        byte[] encrypted = StringCipher.getInstance().encrypt(text);
        assertEquals(24, encrypted.length);
        assertFalse(new String(encrypted, StandardCharsets.ISO_8859_1).startsWith("line"));
        assertEquals("line oneline two \u00e9", StringCipher.getInstance().decrypt(encrypted));
    }
}
