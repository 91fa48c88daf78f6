/*
 * Checks LegacyFileCipher's static file, byte and stream operations and its command-line entry,
 * comparing raw bytes rather than text. Plaintext is written as ISO-8859-1, one byte per char.
 * PADDED is the expected decryption, because encryption pads with spaces to the 8-byte block size
 * and decryption keeps them.
 */
package com.belvidex.services.crypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LegacyFileCipherTest {

    private static final String TEXT = "caf\u00e9 legacy!";
    /**
     * Twelve ISO-8859-1 bytes plus four spaces make the two full blocks that decryption returns.
     */
    private static final byte[] PADDED = (TEXT + "    ").getBytes(StandardCharsets.ISO_8859_1);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * TemporaryFolder.newFile fails if the name already exists, so each test calls this at most
     * once.
     */
    private String plainFile() throws Exception {
        File file = this.folder.newFile("in.txt");
        Files.write(file.toPath(), TEXT.getBytes(StandardCharsets.ISO_8859_1));
        return file.getPath();
    }

    private String path(String name) {
        return new File(this.folder.getRoot(), name).getPath();
    }

    private byte[] read(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }

    @Test
    public void encryptFileThenDecryptThreeWays() throws Exception {
        String out = this.path("out.bin");
        LegacyFileCipher.encryptFile(this.plainFile(), out);
        // Twelve plaintext bytes round up to the next multiple of 8.
        assertEquals(16, this.read(out).length);
        assertFalse(new String(this.read(out), StandardCharsets.ISO_8859_1).startsWith("caf"));

        LegacyFileCipher.decryptFile(out, this.path("back.txt"));
        // All three decrypt routes over the same file must yield identical padded bytes.
        assertArrayEquals(PADDED, this.read(this.path("back.txt")));
        assertArrayEquals(PADDED, LegacyFileCipher.decryptFileBytes(out));
        try (FileInputStream in = new FileInputStream(out)) {
            assertArrayEquals(PADDED, LegacyFileCipher.decryptInputStream(in));
        }
    }

    @Test
    public void decryptOfPartialLastBlockKeepsWholeBlocksAndLogs() throws Exception {
        String out = this.path("out.bin");
        LegacyFileCipher.encryptFile(this.plainFile(), out);
        // Appending three bytes leaves 19, so the last block is partial.
        Files.write(new File(out).toPath(), new byte[] {'x', 'y', 'z'}, StandardOpenOption.APPEND);
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream old = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            // The two complete blocks still decrypt, the three leftover bytes are dropped, and the
            // failure is only logged, with no exception reaching the caller.
            assertArrayEquals(PADDED, LegacyFileCipher.decryptFileBytes(out));
        } finally {
            System.setErr(old);
        }
        assertTrue(err.toString().startsWith("Caught exception while decrypting reader!"));
    }

    @Test
    public void runCliMatchesTaskIgnoringCase() throws Exception {
        // Task names are matched regardless of case.
        LegacyFileCipher.runCli(new String[] {"ENCRYPT", this.plainFile(), this.path("out.bin")});
        LegacyFileCipher.runCli(new String[] {"Decrypt", this.path("out.bin"), this.path("back.txt")});
        assertArrayEquals(PADDED, this.read(this.path("back.txt")));
    }

    @Test
    public void decryptFileBytesOfMissingFileLogsAndReturnsNull() {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream old = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            // A missing input file yields null rather than an exception.
            assertNull(LegacyFileCipher.decryptFileBytes(this.path("missing.bin")));
        } finally {
            System.setErr(old);
        }
        assertTrue(err.toString().startsWith("Caught exception while decrypting file!"));
    }
}
