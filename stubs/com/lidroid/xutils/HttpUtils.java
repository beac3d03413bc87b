// Stand-in for xUtils 2 HTTP (not served by any registry): real HTTP over HttpURLConnection,
// async calls on a background thread with their callbacks posted to the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Runs every request over HttpURLConnection. send and download start a new thread per call and
 * post success, failure and progress to the main looper, while sendSync blocks the caller. xUtils
 * 2 instead runs async requests on a shared thread pool through Apache HttpClient.
 */
public class HttpUtils {

    private static final int BUFFER = 16 * 1024;

    private final int timeout;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public HttpUtils() {
        this(15000);
    }

    /** @param timeoutMs connect and read timeout */
    public HttpUtils(int timeoutMs) {
        timeout = timeoutMs;
    }

    public void send(HttpMethod method, String url, RequestCallBack<String> callBack) {
        send(method, url, null, callBack);
    }

    /** POST sends the params' body (multipart when a file was added, with upload progress). */
    public void send(HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
        async(callBack, () -> new ResponseStream(open(method, url, params, callBack).getInputStream()).readString());
    }

    /** Blocking request; non-2xx or an I/O error throws HttpException. */
    public ResponseStream sendSync(HttpMethod method, String url, RequestParams params) throws HttpException {
        try {
            return new ResponseStream(open(method, url, params, null).getInputStream());
        } catch (IOException e) {
            throw wrap(e);
        }
    }

    /** GETs url into target (parents created); result = that file. Resume and rename are not done. */
    public void download(String url, String target, boolean autoResume, boolean autoRename,
                         RequestCallBack<File> callBack) {
        async(callBack, () -> {
            HttpURLConnection conn = open(HttpMethod.GET, url, null, null);
            long total = conn.getContentLengthLong();
            File file = new File(target);
            file.getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[BUFFER];
                long current = 0;
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    current += n;
                    if (total > 0) {
                        loading(callBack, total, current, false);
                    }
                }
            }
            return file;
        });
    }

    /** Opens the connection, sends a POST body and checks for a 2xx status. */
    private HttpURLConnection open(HttpMethod method, String url, RequestParams params,
                                   RequestCallBack<?> callBack) throws HttpException {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod(method.name());
            if (method == HttpMethod.POST && params != null) {
                byte[] body = params.getEntity();
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(body.length);
                conn.setRequestProperty("Content-Type", params.getContentType());
                try (OutputStream out = conn.getOutputStream()) {
                    for (int off = 0; off < body.length; off += BUFFER) {
                        int n = Math.min(BUFFER, body.length - off);
                        out.write(body, off, n);
                        if (callBack != null) {
                            loading(callBack, body.length, off + n, true);
                        }
                    }
                }
            }
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                String message = "HTTP " + code + " " + conn.getResponseMessage();
                conn.disconnect();
                throw new HttpException(message);
            }
            return conn;
        } catch (IOException e) {
            throw wrap(e);
        }
    }

    private <T> void async(RequestCallBack<T> callBack, Callable<T> task) {
        new Thread(() -> {
            try {
                ResponseInfo<T> info = new ResponseInfo<>(task.call());
                handler.post(() -> callBack.onSuccess(info));
            } catch (Exception e) {
                HttpException error = e instanceof HttpException ? (HttpException) e : wrap(e);
                handler.post(() -> callBack.onFailure(error, error.getMessage()));
            }
        }).start();
    }

    private void loading(RequestCallBack<?> callBack, long total, long current, boolean isUploading) {
        handler.post(() -> callBack.onLoading(total, current, isUploading));
    }

    private static HttpException wrap(Exception e) {
        HttpException error = new HttpException(e.toString());
        error.initCause(e);
        return error;
    }
}
