/*
 * Encrypts and decrypts files and streams in fixed 8-byte blocks with one BlockCipher built from a
 * fixed hexadecimal key. All reading and writing goes through ISO-8859-1, which maps each byte to
 * one char and back, so cipher output of any byte value passes through the char streams unchanged.
 * Each static method goes through a lazily created single instance. Errors are logged through
 * Services and swallowed, so callers get an unwritten output File or a null array.
 */
package com.belvidex.services.crypt;

import com.belvidex.services.Services;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class LegacyFileCipher {

    /**
     * Every block written during encryption is this many bytes, so decryption reads back on the
     * same boundaries.
     */
    private final int fixedChunkSize = 8;
    private final String keyHex = "3e2de03746a6f399269b9aa4bad404db"; //$NON-NLS-1$

    private static LegacyFileCipher instance = null;

    /**
     * Never reassigned in this class.
     */
    private int chunkSize = fixedChunkSize;
    private BlockCipher cipher = null;

    private static LegacyFileCipher getInstance() {
        if (instance == null) instance = new LegacyFileCipher();
        return instance;
    }

    private LegacyFileCipher() {
        this.cipher = new BlockCipher(HexKeyParser.parse(this.keyHex));
    }

    public static File encryptFile(String inputFile, String outputFile) {
        return getInstance().doEncryptFile(inputFile, outputFile);
    }

    private File doEncryptFile(String inputFile, String outputFile) {
        boolean end = false;
        BufferedReader reader = null;
        BufferedWriter writer = null;

        File iFile = new File(inputFile);
        File oFile = new File(outputFile);
        try (FileInputStream fis = new FileInputStream(iFile.getAbsolutePath());
             FileOutputStream fos = new FileOutputStream(oFile.getAbsolutePath())) {
            BufferedInputStream bis = new BufferedInputStream(fis);
            reader = new BufferedReader(new InputStreamReader(bis, StandardCharsets.ISO_8859_1));
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            writer = new BufferedWriter(new OutputStreamWriter(bos, StandardCharsets.ISO_8859_1));

            int readIn = 0;
            char[] buffer = new char[chunkSize];

            while (!end) {
                readIn = reader.read(buffer, 0, chunkSize);
                if (readIn == -1) {
                    end = true;
                } else {
                    // A short read, as at end of file, is padded with spaces to a full block, and
                    // decryption keeps those spaces. A 13-byte file therefore decrypts to 16 bytes
                    // ending in three spaces.
                    String temp = new String();

                    for (int i = 0; i < readIn; i++) {
                        temp += buffer[i];
                    }

                    for (int i = readIn; i < chunkSize; i++) {
                        temp += " "; //$NON-NLS-1$
                    }
                    // ISO-8859-1 turns each char back into exactly one byte, giving the 8-byte
                    // block that the cipher encrypts in place.
                    byte[] ebuffer = temp.getBytes(StandardCharsets.ISO_8859_1);
                    this.cipher.encryptBlock(ebuffer);
                    writer.write(new String(ebuffer, StandardCharsets.ISO_8859_1));
                }
            }
            // Closing the outer writer flushes both buffers before try-with-resources closes fos.
            // Without this call, the buffered tail of the output would be lost.
            writer.close();


        } catch (Exception e) {
            Services.logError("Caught exception while encrypting file!", e); //$NON-NLS-1$
        }
        return oFile;
    }

    /**
     * Decrypts reader into writer 8 chars at a time until read returns -1. It then always closes
     * writer and ignores any failure on close, but leaves the reader open. The close is what
     * flushes the writer's buffered, encoded bytes, and doDecryptInputStream depends on that.
     */
    private void decryptReader(BufferedReader reader, Writer writer) {
        boolean end = false;
        try {
            int readIn = 0;
            char[] buffer = new char[chunkSize];
            while (!end) {
                readIn = reader.read(buffer, 0, chunkSize);
                if (readIn == -1) {
                    end = true;
                } else {
                    // Only the chars actually read are converted, so a short trailing block
                    // reaches the cipher at its short length.
                    String temp = new String(buffer, 0, readIn);
                    byte[] dbuffer = temp.getBytes(StandardCharsets.ISO_8859_1);
                    this.cipher.decryptBlock(dbuffer);
                    writer.write(new String(dbuffer, StandardCharsets.ISO_8859_1));
                }
            }
        } catch (EOFException eofe) {
            //do nothing, file is completely read
        } catch (Exception e) {
            Services.logError("Caught exception while decrypting reader!", e); //$NON-NLS-1$
        }
        try {
            writer.close();
        } catch (Exception e) {
        }
    }

    public static byte[] decryptInputStream(InputStream is) {
        return getInstance().doDecryptInputStream(is);
    }

    /**
     * decryptReader has already closed the writer, so bos holds every decrypted byte when
     * toByteArray runs. The caller's stream is not closed here.
     */
    private byte[] doDecryptInputStream(InputStream is) {
        BufferedReader reader = null;
        ByteArrayOutputStream bos = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.ISO_8859_1));
            bos = new ByteArrayOutputStream();
            Writer writer = new OutputStreamWriter(bos, StandardCharsets.ISO_8859_1);
            this.decryptReader(reader, writer);
            return bos.toByteArray();
        } catch (Exception e) {
            Services.logError("Caught exception while decrypting stream!", e); //$NON-NLS-1$
            return null;
        }
    }

    public static byte[] decryptFileBytes(String filename) {
        return getInstance().doDecryptFileBytes(filename);
    }

    /**
     * Calls back through the static decryptInputStream to the same instance. A failure to open the
     * file gives null.
     */
    private byte[] doDecryptFileBytes(String iFile) {
        File file = new File(iFile);
        byte[] result = null;
        try (FileInputStream fis = new FileInputStream(file.getAbsolutePath())) {
            BufferedInputStream bis = new BufferedInputStream(fis);
            result = decryptInputStream(bis);
        } catch (Exception e) {
            Services.logError("Caught exception while decrypting file!", e); //$NON-NLS-1$
        }
        return result;
    }

    public static File decryptFile(String inputFile, String outputFile) {
        return getInstance().doDecryptFile(inputFile, outputFile);
    }

    /**
     * fis is closed by the try block, but fos is closed only when decryptReader closes writer.
     * Returns outputFile even if decryption failed.
     */
    private File doDecryptFile(String iFile, String oFile) {
        BufferedReader reader = null;
        Writer writer = null;
        BufferedOutputStream bufOut = null;
        BufferedInputStream bufIn = null;

        File inputFile = new File(iFile);
        File outputFile = new File(oFile);
        try (FileInputStream fis = new FileInputStream(inputFile.getAbsolutePath())) {
            bufIn = new BufferedInputStream(fis);
            reader = new BufferedReader(new InputStreamReader(bufIn, StandardCharsets.ISO_8859_1));

            FileOutputStream fos = new FileOutputStream(outputFile.getAbsolutePath());
            bufOut = new BufferedOutputStream(fos);
            writer = new BufferedWriter(new OutputStreamWriter(bufOut, StandardCharsets.ISO_8859_1));
            this.decryptReader(reader, writer);
        } catch (Exception e) {
            Services.logError("Caught exception while decrypting file!", e); //$NON-NLS-1$
        }
        return outputFile;
    }

    /**
     * Expects exactly three arguments, with the action matched regardless of case. Any other count
     * or action does nothing.
     */
    public static final void runCli(String[] args) {
        if (args.length == 3) {
            String input = args[1];
            String output = args[2];
            if ("encrypt".equalsIgnoreCase(args[0])) { //$NON-NLS-1$
                getInstance().doEncryptFile(input, output);
            } else if ("decrypt".equalsIgnoreCase(args[0])) { //$NON-NLS-1$
                getInstance().doDecryptFile(input, output);
            }
        }
    }
}
