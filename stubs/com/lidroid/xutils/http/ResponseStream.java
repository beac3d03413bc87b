// Stand-in for xUtils 2 (not served by any registry): the body of a blocking request.
package com.lidroid.xutils.http;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ResponseStream {

    private final InputStream in;

    public ResponseStream(InputStream in) {
        this.in = in;
    }

    /** Reads the whole body as UTF-8 and closes the stream. */
    public String readString() throws IOException {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
