package com.dc.angry.utils.common;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class FileIOUtils {

    private FileIOUtils() {
    }

    /**
     * The UTF-8 lines of the file; an unreadable file gives the lines read before the failure.
     */
    public static List<String> readFile2List(File file) {
        List<String> lines = new ArrayList<>();
        // try-with-resources closes the reader even when reading fails.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                lines.add(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lines;
    }

    /**
     * The whole file as UTF-8 text, or null when it cannot be read.
     */
    public static String readFile2String(File file) {
        // Reads the bytes through readAll; a missing file gives null, not an exception.
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Stops at -1, the end of the stream; read gives 0 only for an empty buffer, which this
        // one never is.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        // The bytes are gathered first and decoded once, so a multi-byte character split across
        // reads stays whole.
        return out.toString("UTF-8");
    }

    /**
     * Closes it unless it is null, ignoring a failure.
     */
    public static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }
}
