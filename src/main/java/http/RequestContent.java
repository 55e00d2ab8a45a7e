/*
 * Built once from a File; Gson writes its two fields under the file_name and file_data keys.
 */
package http;

import android.util.Base64;

import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Body of the Mynaportal fileharmless request: the picked file's name and its bytes in Base64
 * (no line breaks), sent as JSON.
 */
public class RequestContent {
    @SerializedName("file_name")
    private final String fileName;

    @SerializedName("file_data")
    private final String fileData;

    /**
     * Reads the whole file now; a missing or unreadable file throws IOException.
     */
    public RequestContent(File file) throws IOException {
        this.fileName = file.getName();
        // The whole file sits in memory twice, as bytes and as Base64 text, which is about a third
        // larger.
        this.fileData = Base64.encodeToString(readBytes(file), Base64.NO_WRAP);
    }

    private static byte[] readBytes(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 only at the end of the file; each pass copies just the bytes it got,
            // which may be fewer than 8192.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }
}
