// Stand-in for xUtils 2 (not served by any registry): body parameters of a POST, sent
// url-encoded, or as multipart/form-data once a file is added.
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the whole POST body in memory from parameters kept in the order they were added. xUtils
 * 2's class also takes query-string parameters and headers, which this stub lacks.
 */
public class RequestParams {

    private final String boundary = "----xUtils" + System.nanoTime();
    private final List<String> names = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();
    private boolean multipart;

    public void addBodyParameter(String name, String value) {
        names.add(name);
        values.add(value);
    }

    public void addBodyParameter(String name, File file) {
        names.add(name);
        values.add(file);
        multipart = true;
    }

    /** Content-Type of {@link #getEntity()}. */
    public String getContentType() {
        return multipart ? "multipart/form-data; boundary=" + boundary
                : "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /** The request body (files are read whole). */
    public byte[] getEntity() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            Object value = values.get(i);
            if (!multipart) {
                write(out, (i > 0 ? "&" : "") + URLEncoder.encode(name, "UTF-8") + "="
                        + URLEncoder.encode((String) value, "UTF-8"));
            } else if (value instanceof File) {
                File file = (File) value;
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name
                        + "\"; filename=\"" + file.getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                out.write(Files.readAllBytes(file.toPath()));
                write(out, "\r\n");
            } else {
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name
                        + "\"\r\n\r\n" + value + "\r\n");
            }
        }
        if (multipart) {
            write(out, "--" + boundary + "--\r\n");
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
