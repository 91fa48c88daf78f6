/*
 * Encrypts strings to byte arrays and decrypts them back with one BlockCipher built from a fixed
 * hexadecimal key, held by a lazily created instance behind a synchronized getInstance. encrypt
 * pads the default-charset bytes with line feeds to a multiple of 8. decrypt then strips every
 * line feed and carriage return, which removes the padding and also any line breaks in the
 * original text.
 */
package com.belvidex.services.crypt;

import java.util.Arrays;
import java.util.StringTokenizer;

public class StringCipher {

    private final String keyHex = "e2ed01e4cf5de99039aa450fe12b525b"; //$NON-NLS-1$

    private BlockCipher cipher = null;
    private static StringCipher instance = null;

    public static synchronized StringCipher getInstance() {
        if (instance == null) instance = new StringCipher();
        return instance;
    }

    private StringCipher() {
        this.cipher = new BlockCipher(HexKeyParser.parse(this.keyHex));
    }

    /**
     * Works on a copy, so input is unchanged, and a null input throws NullPointerException. The
     * copy is space-padded to a multiple of 8 for the cipher, and the string is cut back to
     * input.length bytes. Round trip: "abc" encrypts to 8 bytes, decrypts to "abc" plus five line
     * feeds, and becomes "abc" after removeLineBreaks.
     */
    public String decrypt(byte[] input) {
        String result = null;

        byte[] temp = new byte[input.length];
        System.arraycopy(input, 0, temp, 0, input.length);

        if (temp.length % 8 != 0) {
            temp = new byte[input.length + (8 - (input.length % 8))];
            System.arraycopy(input, 0, temp, 0, input.length);
            for (int i = input.length; i < temp.length; i++) {
                temp[i] = ' ';
            }
        } else {
            temp = new byte[input.length];
            System.arraycopy(input, 0, temp, 0, input.length);
        }

        this.cipher.decryptBlock(temp);
        result = new String(temp, 0, input.length);

        return this.removeLineBreaks(result);
    }

    public byte[] encrypt( String input) {
        byte[] result = null;

        if (input != null) {
            int pad = 0;
            if ((input.getBytes().length % 8) != 0) pad = 8 - (input.getBytes().length % 8);
            for (int i = 0; i < pad; i++) {
                input += "\n";
            }

            byte[] bytes = input.getBytes();
            int resultPtr = 0;
            result = new byte[bytes.length];

            // An empty string gives an empty array because the loop never runs.
            for (int i = 0; i < bytes.length; i += 64) {
                byte[] block = null;
                if (bytes.length > i + 64) {
                    block = Arrays.copyOfRange(bytes, i, i + 64);
                } else {
                    block = Arrays.copyOfRange(bytes, i, bytes.length);
                }

                // always one extra block when already aligned; it is encrypted but not copied out
                byte[] tempBlock = new byte[block.length + (8 - (block.length % 8))];
                System.arraycopy(block, 0, tempBlock, 0, block.length);

                if (block.length % 8 != 0) {
                    for (int j = block.length; j < tempBlock.length; j++) {
                        tempBlock[j] = ' ';
                    }
                }
                this.cipher.encryptBlock(tempBlock);


                for (int j = 0; j < block.length; j++) {
                    result[resultPtr + j] = tempBlock[j];
                }
                resultPtr += block.length;
            }
        }
        return result;
    }

    /**
     * Starts from an empty string, so empty or break-only input gives an empty result rather than
     * an exception.
     */
    private String removeLineBreaks(String input) {
        StringTokenizer tok = new StringTokenizer(input, "\n\r"); //$NON-NLS-1$
        String result = new String();
        while (tok.hasMoreTokens()) {
            result += tok.nextToken();
        }
        return result;
    }

}
