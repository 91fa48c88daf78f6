/*
 * Encrypts text into padded byte arrays and decrypts it back into strings, using one BlockCipher
 * built from a fixed hexadecimal key. Encryption pads the default-charset bytes with line feeds
 * and hands them to the cipher 64 bytes at a time. Decryption passes the whole array to the cipher
 * in one call. The file and stream helpers log exceptions through Services and never rethrow them,
 * so callers see a null string or an output File that may not have been written.
 */
package com.belvidex.services.crypt;

import com.belvidex.services.Services;
import com.belvidex.services.util.Files;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.Arrays;
import java.util.StringTokenizer;

public class FileCrypter {

    private final String keyHex = "04ab1e808521685d089dcc83cd28a129"; //$NON-NLS-1$

    private static FileCrypter instance = null;

    private BlockCipher cipher = null;

    public static FileCrypter getInstance() {
        if (instance == null) instance = new FileCrypter();
        return instance;
    }

    private FileCrypter() {
        this.cipher = new BlockCipher(HexKeyParser.parse(this.keyHex));
    }

    /**
     * Decrypts the caller's array in place, so input holds plaintext afterwards. A null input
     * gives null. The line-feed padding added by getEncryptedBytes stays in the returned string.
     */
    public String getDecryptedString(byte[] input) throws Exception {
        String result = null;
        byte[] block = input;
        //for decoding no padding is needed, since this is done in encoding

        if (block != null) {
            this.cipher.decryptBlock(block);
            result = new String(block);
        }

        return result;
    }

    public byte[] getEncryptedBytes(String input) throws Exception {
        byte[] result = null;

        if (input != null) {
            int pad = 0;
            // Padding counts bytes, not characters. A 13-byte input gets pad 3, so three line
            // feeds are appended before encryption.
            if ((input.getBytes().length % 8) != 0) pad = 8 - (input.getBytes().length % 8);
            for (int i = 0; i < pad; i++) {
                input += "\n";
            }

            byte[] bytes = input.getBytes();
            int resultPtr = 0;
            result = new byte[bytes.length];

            // Takes full 64-byte chunks and then the remainder; for 72 bytes the chunks are 0 to
            // 64 and 64 to 72. The copy loop below relies on encryptBlock writing its output into
            // the array it was given.
            for (int i = 0; i < bytes.length; i += 64) {
                byte[] block = null;
                if (bytes.length > i + 64) {
                    block = Arrays.copyOfRange(bytes, i, i + 64);
                } else {
                    block = Arrays.copyOfRange(bytes, i, bytes.length);
                }

                this.cipher.encryptBlock(block);

                for (int j = 0; j < block.length; j++) {
                    result[resultPtr + j] = block[j];
                }
                resultPtr += block.length;
            }
        }
        return result;
    }

    /**
     * Joins the pieces between carriage returns and line feeds. An empty or break-only input
     * throws NoSuchElementException from the first nextToken.
     */
    protected String removeLineBreaks(String input) {
        StringTokenizer tok = new StringTokenizer(input, "\n\r"); //$NON-NLS-1$
        String result = tok.nextToken();
        while (tok.hasMoreTokens()) {
            result += tok.nextToken();
        }
        return result;
    }

    /**
     * inputFile may name several files joined by the platform path separator. Each one is
     * encrypted separately into outputFile.
     */
    public void encryptFile(String inputFile, String outputFile) {
        StringTokenizer tok = new StringTokenizer(inputFile, File.pathSeparator);
        String inputFileName = ""; //$NON-NLS-1$
        while (tok.hasMoreTokens()) {
            inputFileName = tok.nextToken();
            this.encryptFileTo(inputFileName, outputFile);
        }
    }

    private File encryptFileTo(String iFile, String oFile) {
        File inputFile = new File(iFile);
        File outputFile = new File(oFile);
        // When the output is a directory, the encrypted file takes the input's name inside it,
        // which keeps several inputs from encryptFile apart.
        if (outputFile.isDirectory()) {
            outputFile = new File(outputFile, inputFile.getName());
        }

        char[] buffer = new char[64];
        byte[] ebuffer = null;

        try (BufferedReader reader = new BufferedReader(new FileReader(inputFile));
             BufferedOutputStream writer = new BufferedOutputStream(new FileOutputStream(outputFile))) {

            int readIn = 0;
            StringBuffer input = new StringBuffer();

            while (reader.ready() && (readIn != -1)) {
                readIn = reader.read(buffer, 0, buffer.length);
                if (readIn != -1) {
                    input.append(buffer, 0, readIn);
                }
            }
            // The whole file is collected before encrypting, so padding is added only once, at its
            // end.
            ebuffer = this.getEncryptedBytes(input.toString());
            writer.write(ebuffer, 0, ebuffer.length);
            reader.close();
            writer.close();

        } catch (Exception e) {
            Services.logError("Caught exception while encrypting file!", e); //$NON-NLS-1$
        }
        return outputFile;
    }

    /**
     * Returns outputFile even when reading or decrypting failed and nothing was written.
     */
    public File decryptFile(String iFile, String oFile) {
        File inputFile = new File(iFile);
        File outputFile = new File(oFile);
        byte[] result = null;

        try {
            result = Files.readFile(inputFile);
            String output = this.getDecryptedString(result);
            BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
            writer.write(output);
            writer.close();

        } catch (Exception e) {
            Services.logError("Caught exception while decrypting file!", e); //$NON-NLS-1$
        }
        return outputFile;
    }

    public String decryptFile(String iFile) {
        File inputFile = new File(iFile);
        String result = null;

        try {
            result = this.getDecryptedString(Files.readFile(inputFile));
        } catch (Exception e) {
            Services.logError("Caught exception while decrypting file!", e); //$NON-NLS-1$
        }
        return result;
    }

    public String decryptInputStream(InputStream is) {
        String result = null;

        try {
            result = this.getDecryptedString(Files.readInputStream(is));
        } catch (Exception e) {
            Services.logError("Caught exception while decrypting stream!", e); //$NON-NLS-1$
        }
        return result;
    }

    /**
     * With three arguments: encrypt or decrypt, then input, then output. With four: the first is
     * ignored, the input is encrypted to the second path, and that file is decrypted to the third.
     * Any other count only prints a message.
     */
    public static final void main(String[] args) {
        new Services();
        if (args.length == 3) {
            String task = args[0];
            String input = args[1];
            String output = args[2];
            if (task.equals("encrypt")) { //$NON-NLS-1$
                getInstance().encryptFile(input, output);
            } else if (task.equals("decrypt")) { //$NON-NLS-1$
                getInstance().decryptFile(input, output);
            }
        } else if (args.length == 4) {
            String input = args[1];
            String tempFile = args[2];
            String output = args[3];
            getInstance().encryptFile(input, tempFile);
            getInstance().decryptFile(tempFile, output);
        } else {
            System.out.println("number of arguments incorrect"); //$NON-NLS-1$
        }
    }
}
