/*
 * Reads a whole file, or the remainder of an input stream, into one byte array and lets I/O errors
 * propagate to the caller.
 */
package com.belvidex.services.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Files {

    public static byte[] readFile(File file) throws IOException {
        return java.nio.file.Files.readAllBytes(file.toPath());
    }

    public static byte[] readInputStream(InputStream is) throws IOException {
        // Reads to end of stream but leaves the stream open, so closing it stays with the caller.
        return is.readAllBytes();
    }
}
