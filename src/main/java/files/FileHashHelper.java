/*
 * Streams a file through MD5 in 8 KiB chunks and returns the 16-byte digest as 32 lowercase hex
 * characters. Read failures reach the caller, and the stream is closed in every case.
 */
package files;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The MD5 hex digest of a file's bytes.
 */
public final class FileHashHelper {
    public FileHashHelper(Context context) {
    }

    public static String hash(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
        } finally {
            in.close();
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : md.digest()) {
            // %02x keeps the leading zero and prints the byte as unsigned, e.g. -1 gives "ff" and
            // 10 gives "0a".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
