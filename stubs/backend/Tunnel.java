// Stand-in for the app's port-9997 server (part of Backend): one listener for the WebSocket tunnel
// (RFC 6455 text frames; sends plslogin on connect, answers each message) and, for plain HTTP, the
// ID-card query (c=yb.sfz), which reads the size of the posted JPEG instead of its text.
package backend;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

final class Tunnel {

    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final ServerSocket server = new ServerSocket();
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();

    Tunnel(int port) throws IOException {
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", port));
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    open.add(socket);
                    daemon(() -> serve(socket));
                } catch (IOException closed) {
                    // stop() closed the listener
                }
            }
        });
    }

    void close() {
        try {
            server.close();
            for (Socket socket : open) {
                socket.close();
            }
        } catch (IOException ignored) {
            // already gone
        }
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "backend-9997");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            Map<String, String> head = head(in);
            if ("websocket".equalsIgnoreCase(head.get("upgrade"))) {
                websocket(in, out, head.get("sec-websocket-key"));
            } else {
                byte[] body = new byte[Integer.parseInt(head.getOrDefault("content-length", "0"))];
                in.readFully(body);
                byte[] json = idCard(Backend.form(new String(body, StandardCharsets.UTF_8))).getBytes(StandardCharsets.UTF_8);
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: "
                        + json.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(json);
                out.flush();
            }
        } catch (Exception ended) {
            // the peer went away or stop() closed the socket
        } finally {
            open.remove(socket);
        }
    }

    /** The request head: header names in lower case. */
    private static Map<String, String> head(DataInputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int last = 0; last != 0x0d0a0d0a; ) {
            int b = in.readUnsignedByte();
            bytes.write(b);
            last = last << 8 | b;
        }
        Map<String, String> head = new HashMap<>();
        for (String line : bytes.toString(StandardCharsets.ISO_8859_1).split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                head.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
        }
        return head;
    }

    /** c=yb.sfz, con = the URL-encoded base64 JPEG: its size, or r "0" when it is not a picture. */
    private static String idCard(Map<String, String> params) throws Exception {
        if (!"yb.sfz".equals(params.get("c"))) {
            return Backend.fail("unknown command").toString();
        }
        try {
            byte[] picture = Base64.getDecoder().decode(URLDecoder.decode(params.getOrDefault("con", ""), "UTF-8"));
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture));
            if (image == null) {
                return Backend.fail("不是图片（" + picture.length + "字节）").toString();
            }
            return new JSONObject().put("r", "1").put("width", image.getWidth()).put("height", image.getHeight())
                    .put("bytes", picture.length).toString();
        } catch (IllegalArgumentException e) {
            return Backend.fail("图片不是base64：" + e.getMessage()).toString();
        }
    }

    private static void websocket(DataInputStream in, DataOutputStream out, String key) throws Exception {
        String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                .digest((key + GUID).getBytes(StandardCharsets.ISO_8859_1)));
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        frame(out, 1, "{\"head\":{\"cmd\":\"plslogin\"}}".getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        while (true) {
            int first = in.readUnsignedByte();
            int second = in.readUnsignedByte();
            long length = second & 0x7f;
            if (length == 126) {
                length = in.readUnsignedShort();
            } else if (length == 127) {
                length = in.readLong();
            }
            byte[] mask = new byte[4];
            if ((second & 0x80) != 0) {
                in.readFully(mask);
            }
            byte[] payload = new byte[(int) length];
            in.readFully(payload);
            for (int i = 0; i < payload.length; i++) {
                payload[i] ^= mask[i % 4];
            }
            int opcode = first & 0x0f;
            if (opcode == 8) {
                frame(out, 8, payload);
                return;
            } else if (opcode == 9) {
                frame(out, 10, payload);
            } else if (opcode == 0 || opcode == 1) {
                message.write(payload);
                if ((first & 0x80) != 0) {
                    frame(out, 1, answer(message.toString(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
                    message.reset();
                }
            }
        }
    }

    /**
     * A JSON request {"head":{"cmd","seq"},"body"} gets its head back and its body with r "1"; any
     * other text is a tunnel message (one char = service-name length, the name, the payload).
     */
    static String answer(String text) throws JSONException {
        try {
            JSONObject request = new JSONObject(text);
            JSONObject head = request.getJSONObject("head");
            JSONObject replyHead = new JSONObject().put("cmd", head.getString("cmd")).putOpt("seq", head.opt("seq"));
            JSONObject body = request.optJSONObject("body") != null ? request.getJSONObject("body") : new JSONObject();
            return new JSONObject().put("head", replyHead).put("body", body.put("r", "1")).toString();
        } catch (JSONException notJson) {
            int end = text.isEmpty() ? 0 : Math.min(text.length(), 1 + text.charAt(0));
            String payload = text.substring(end);
            return new JSONObject().put("head", new JSONObject().put("cmd", text.substring(Math.min(1, end), end)))
                    .put("body", new JSONObject().put("payload", payload).put("length", payload.length())).toString();
        }
    }

    /** One unmasked, final frame. */
    private static void frame(DataOutputStream out, int opcode, byte[] data) throws IOException {
        out.write(0x80 | opcode);
        if (data.length < 126) {
            out.write(data.length);
        } else if (data.length < 65536) {
            out.write(126);
            out.writeShort(data.length);
        } else {
            out.write(127);
            out.writeLong(data.length);
        }
        out.write(data);
        out.flush();
    }
}
