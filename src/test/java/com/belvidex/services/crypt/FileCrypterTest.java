/*
 * Exercises FileCrypter through its main entry point and its instance methods, using files in a
 * per-test temporary folder. The expected texts show that encrypted output is a whole number of
 * 8-byte blocks: the UTF-8 plaintext is padded with newline characters, and decryption keeps them.
 * Helpers write and read UTF-8 text and build paths inside the folder.
 */
package com.belvidex.services.crypt;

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

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileCrypterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Creates the file in the temporary folder and returns its path as a string, the form that
     * main takes.
     */
    private String write(String name, String text) throws Exception {
        File file = this.folder.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Only builds a path; the file itself is created by the code under test.
     */
    private String path(String name) {
        return new File(this.folder.getRoot(), name).getPath();
    }

    @Test
    public void encryptThenDecryptRestoresText() throws Exception {
        String a = this.write("a.txt", "caf\u00e9 au lait");
        FileCrypter.main(new String[] {"encrypt", a, this.path("a.bin")});
        FileCrypter.main(new String[] {"decrypt", this.path("a.bin"), this.path("back.txt")});

        byte[] cipherText = Files.readAllBytes(new File(this.path("a.bin")).toPath());
        // Thirteen UTF-8 bytes (é takes two) round up to two 8-byte blocks, giving 16.
        assertEquals(16, cipherText.length);
        assertFalse(new String(cipherText, StandardCharsets.ISO_8859_1).startsWith("caf\u00e9"));
        // Decryption keeps the padding: 13 bytes plus three newlines fill 16.
        assertEquals("caf\u00e9 au lait\n\n\n", this.read(this.path("back.txt")));
    }

    @Test
    public void encryptSeveralInputsIntoDirectory() throws Exception {
        String a = this.write("a.txt", "first file");
        String b = this.write("b.txt", "second!!");
        File out = this.folder.newFolder("out");
        // Several inputs are joined with the platform path separator and the output argument is a
        // directory; each encrypted file keeps its input's name there, as the decrypt calls below
        // rely on.
        FileCrypter.main(new String[] {"encrypt", a + File.pathSeparator + b, out.getPath()});

        FileCrypter.main(new String[] {"decrypt", new File(out, "a.txt").getPath(), this.path("a.back")});
        FileCrypter.main(new String[] {"decrypt", new File(out, "b.txt").getPath(), this.path("b.back")});
        // 'first file' is 10 bytes, so six newlines pad it to 16; 'second!!' is already exactly 8
        // bytes and comes back unchanged.
        assertEquals("first file\n\n\n\n\n\n", this.read(this.path("a.back")));
        assertEquals("second!!", this.read(this.path("b.back")));
    }

    @Test
    public void fourArgumentsEncryptThenDecrypt() throws Exception {
        String a = this.write("a.txt", "round trip text\n");
        // Four arguments encrypt into the second path and decrypt that into the third; the 16-byte
        // input needs no padding, so the text matches exactly.
        FileCrypter.main(new String[] {"roundtrip", a, this.path("tmp.bin"), this.path("out.txt")});
        assertEquals("round trip text\n", this.read(this.path("out.txt")));
    }

    @Test
    public void wrongArgumentCountPrintsMessage() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        // System.out is swapped for a buffer and restored in finally, so later tests print
        // normally even if main throws.
        System.setOut(new PrintStream(out, true));
        try {
            // Two arguments is not an accepted count, so main prints a message instead of
            // throwing.
            FileCrypter.main(new String[] {"encrypt", "a.txt"});
        } finally {
            System.setOut(old);
        }
        assertEquals("number of arguments incorrect", out.toString().trim());
    }

    @Test
    public void decryptOfMissingFileLogsAndReturnsNull() {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream old = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            // main must return normally on a missing input, and the direct call then checks that
            // decryptFile reports the failure as null.
            FileCrypter.main(new String[] {"decrypt", this.path("missing.bin"), this.path("out.txt")});
            assertNull(FileCrypter.getInstance().decryptFile(this.path("missing.bin")));
        } finally {
            System.setErr(old);
        }
        // The logged message comes first, and the missing file's name appears somewhere in the
        // captured output.
        assertTrue(err.toString().startsWith("Caught exception while decrypting file!"));
        assertTrue(err.toString().contains("missing.bin"));
    }

    @Test
    public void libraryCallsRoundTrip() throws Exception {
        FileCrypter crypter = FileCrypter.getInstance();
        // 'secreté!' is 9 UTF-8 bytes, so seven newlines pad it to 16, matching the expected
        // decryption below.
        byte[] encrypted = crypter.getEncryptedBytes("secret\u00e9!");
        assertFalse(new String(encrypted, StandardCharsets.ISO_8859_1).startsWith("secret"));
        assertEquals("secret\u00e9!\n\n\n\n\n\n\n", crypter.getDecryptedString(encrypted));

        String a = this.write("a.txt", "library text");
        crypter.encryptFile(a, this.path("a.bin"));
        assertEquals("library text\n\n\n\n", crypter.decryptFile(this.path("a.bin")));
        // The same ciphertext is read from an open stream; try-with-resources closes it, since the
        // test owns the stream.
        try (FileInputStream in = new FileInputStream(this.path("a.bin"))) {
            assertEquals("library text\n\n\n\n", crypter.decryptInputStream(in));
        }
    }
}
