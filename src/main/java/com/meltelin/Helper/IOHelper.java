package com.meltelin.Helper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers for the web services.
 */
public class IOHelper {

    private IOHelper() {
    }

    /**
     * Reads the stream to its end and decodes it as UTF-8; a read error ends it with what was read
     * so far, since some callers catch only parse errors. The stream is left open for the caller.
     */
    public static String getStringFromInputStream(InputStream inputStream) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        try {
            // read returns -1 only at the end of the stream.
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Decoded once at the end, so a multi-byte character split across two reads stays whole.
        return new String(out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
    }
}
