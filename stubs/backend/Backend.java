// Stand-in for the app's servers: config, change lists, file downloads, the account-opening and
// tag commands and uploads on port 81; the WebSocket tunnel and the ID-card query on port 9997
// (see Tunnel). Every answer is computed from the data folder and the request:
//   <data>/h5/…        the H5 files (appname=h5, served under /h5/)
//   <data>/apk/…       the app packages (appname=android, served under /android/)
//   <data>/h5.deleted  paths the change list reports as DELETE (one per line; its mtime is their time)
//   <data>/kh.txt      tab-separated lines: exchange id name bank1,bank2 | province id name |
//                      broker exchangeId provinceId name code | first exchangeId | jjs_name name |
//                      province_first name | mail id,id | tag name   (# starts a comment)
// A file's change time is its mtime written as yyyyMMddHHmm. Uploads and accepted account
// applications go to a fresh temp folder per start, see uploads().
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {

    static final String HOST = "http://127.0.0.1:81";
    private static final String CHANGED = HOST + "/ESBServlet?command=vms.getChangedListAction&amp;appname=";
    private static final String CONFIG = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<config>\n    <youbi365>\n"
            + "        <Android AppUpdate=\"" + HOST + "/android/\" AppChanged=\"" + CHANGED + "android&amp;time=\" iconUrl=\"" + HOST + "/icon.png\"/>\n"
            + "        <HTTP index=\"index.html\" FileChanged=\"" + CHANGED + "h5&amp;time=\" FileUpdate=\"" + HOST + "/h5/\"/>\n"
            + "    </youbi365>\n</config>\n";

    private final File data;
    private final File uploads;
    private final AtomicInteger applications = new AtomicInteger();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HttpServer http;
    private final Tunnel tunnel;

    /** Serves dataDir on 127.0.0.1:81 and :9997 until stop(). */
    public static Backend start(File dataDir) throws IOException {
        return new Backend(dataDir);
    }

    private Backend(File dataDir) throws IOException {
        data = dataDir;
        uploads = Files.createTempDirectory("backend-uploads").toFile();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 81), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
        try {
            tunnel = new Tunnel(9997);
        } catch (IOException e) {
            stopHttp();
            throw e;
        }
    }

    /** Runs the stand-in on args[0] or stubs/backend/data until the process ends. */
    public static void main(String[] args) throws IOException {
        Backend backend = start(new File(args.length > 0 ? args[0] : "stubs/backend/data"));
        System.out.println("backend: " + backend.data + " on 127.0.0.1:81 and :9997, uploads in " + backend.uploads);
    }

    public void stop() {
        stopHttp();
        tunnel.close();
    }

    private void stopHttp() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Stored uploads (by their file names) and accepted applications (kh-1.json, kh-2.json, …). */
    public File uploads() {
        return uploads;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                reply(ex, 200, upload(type, body).toString());
                return;
            }
            Map<String, String> params = form(ex.getRequestURI().getRawQuery());
            params.putAll(form(new String(body, StandardCharsets.UTF_8)));
            if (path.equals("/mobileconfig/config.xml")) {
                reply(ex, 200, "text/xml; charset=utf-8", CONFIG.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/ESBServlet")) {
                reply(ex, 200, changeList(params.get("appname"), params.get("time")).toString());
            } else if (path.matches("/(android|h5)/.+") && file(path).isFile()) {
                reply(ex, 200, "application/octet-stream", Files.readAllBytes(file(path).toPath()));
            } else if (path.equals("/")) {
                reply(ex, 200, command(params).toString());
            } else {
                reply(ex, 404, "text/plain", ("no " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** /android/x is apk/x and /h5/x is h5/x in the data folder. */
    private File file(String path) {
        return new File(new File(data, path.startsWith("/h5/") ? "h5" : "apk"), path.substring(path.indexOf('/', 1) + 1));
    }

    /** The files of apk (android) or h5 changed after time, newest first, then the .deleted rows. */
    private JSONObject changeList(String app, String time) throws Exception {
        String folder = "android".equals(app) ? "apk" : "h5".equals(app) ? "h5" : null;
        long since;
        try {
            since = Long.parseLong(time);
        } catch (NumberFormatException e) {
            since = 0;
        }
        JSONArray rows = new JSONArray();
        if (folder != null) {
            addFiles(rows, new File(data, folder), since);
            File deleted = new File(data, folder + ".deleted");
            if (deleted.isFile() && stamp(deleted) > since) {
                for (String line : Files.readAllLines(deleted.toPath(), StandardCharsets.UTF_8)) {
                    if (!line.trim().isEmpty()) {
                        rows.put(row(line.trim(), "", "DELETE", stamp(deleted), 0));
                    }
                }
            }
        }
        long now = System.currentTimeMillis();
        JSONObject op = new JSONObject().put("nanotime", System.nanoTime()).put("code", folder != null ? "Y" : "N")
                .put("info", folder != null ? rows.length() + " changes since " + since : "unknown appname " + app)
                .put("time", String.valueOf(stamp(now))).put("timestamp", String.valueOf(now));
        return new JSONObject().put("op", op).put("count", rows.length()).put("changelist", rows);
    }

    /** An ADD row for each file under dir changed after since (size in KB), newest first. */
    private static void addFiles(JSONArray rows, File dir, long since) throws Exception {
        if (!dir.isDirectory()) {
            return;
        }
        List<Path> files;
        try (Stream<Path> walk = Files.walk(dir.toPath())) {
            files = walk.filter(Files::isRegularFile)
                    .sorted(Comparator.comparingLong((Path p) -> -stamp(p.toFile())).thenComparing(Path::toString))
                    .collect(Collectors.toList());
        }
        for (Path file : files) {
            if (stamp(file.toFile()) > since) {
                String relative = dir.toPath().relativize(file).toString().replace(File.separatorChar, '/');
                rows.put(row(relative, md5(file), "ADD", stamp(file.toFile()), (int) ((Files.size(file) + 1023) / 1024)));
            }
        }
    }

    private static JSONObject row(String path, String md5, String status, long time, int kb) throws JSONException {
        return new JSONObject().put("path", path).put("md5", md5).put("status", status).put("updatetime", time).put("filesize", kb);
    }

    private static long stamp(File file) {
        return stamp(file.lastModified());
    }

    private static long stamp(long millis) {
        return Long.parseLong(new SimpleDateFormat("yyyyMMddHHmm").format(new Date(millis)));
    }

    private static String md5(Path file) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file));
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** The ?c= commands of the account-opening flow and the push tags, answered from kh.txt. */
    private JSONObject command(Map<String, String> p) throws Exception {
        List<String[]> kh = kh();
        JSONArray list = new JSONArray();
        JSONObject ok = new JSONObject().put("r", "1");
        switch (p.getOrDefault("c", "")) {
            case "ybkh.exchangelist":
                for (String[] l : rows(kh, "exchange")) {
                    list.put(new JSONArray().put(l[1]).put(l[2]).put(l[3]));
                }
                return ok.put("firstex", value(kh, "first")).put("data", list).put("jjs_name", value(kh, "jjs_name"))
                        .put("province", value(kh, "province_first")).put("mail", value(kh, "mail"));
            case "ybkh.provincelist":
                for (String[] l : rows(kh, "province")) {
                    list.put(new JSONArray().put(l[1]).put(l[2]));
                }
                return ok.put("data", list);
            case "ybkh.jjslist":
                for (String[] l : rows(kh, "broker")) {
                    if (l[1].equals(p.get("exchange")) && l[2].equals(p.get("provinceid"))) {
                        list.put(new JSONArray().put(l[3]).put(l[4]));
                    }
                }
                return ok.put("data", list);
            case "ybkh.checkjjscode":
                return broker(kh, p.get("exchange"), p.get("jjscode")) ? ok : fail("服务机构代码" + p.get("jjscode") + "不存在，请重新输入！");
            case "ybkh.kh":
                return apply(kh, p);
            case "yb.etags":
                for (String[] l : rows(kh, "tag")) {
                    list.put(l[1]);
                }
                return ok.put("data", list);
            default:
                return fail("unknown command");
        }
    }

    /** Checks an account application (ybkh.kh) and keeps it in uploads as kh-<n>.json. */
    private JSONObject apply(List<String[]> kh, Map<String, String> p) throws Exception {
        for (String field : new String[] {"exchange", "bank", "jjscode", "phonen", "sfz_z", "sfz_f", "yh"}) {
            if (p.getOrDefault(field, "").isEmpty()) {
                return fail("缺少" + field);
            }
        }
        String exchange = p.get("exchange");
        if (!broker(kh, exchange, p.get("jjscode"))) {
            return fail("交易所" + exchange + "没有服务机构代码" + p.get("jjscode"));
        }
        if (Arrays.asList(value(kh, "mail").split(",")).contains(exchange) && p.getOrDefault("mail", "").isEmpty()) {
            return fail("交易所" + exchange + "需要邮箱");
        }
        File saved = new File(uploads, "kh-" + applications.incrementAndGet() + ".json");
        Files.write(saved.toPath(), new JSONObject(p).toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject().put("r", "1");
    }

    private static boolean broker(List<String[]> kh, String exchange, String code) {
        return rows(kh, "broker").stream().anyMatch(l -> l[1].equals(exchange) && l[4].equals(code));
    }

    static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("r", "0").put("m", message);
    }

    /** kh.txt as rows of at least five columns ("" when absent); a missing file has none. */
    private List<String[]> kh() throws IOException {
        File file = new File(data, "kh.txt");
        List<String[]> rows = new ArrayList<>();
        if (file.isFile()) {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    String[] cells = line.split("\t");
                    String[] row = new String[Math.max(5, cells.length)];
                    Arrays.setAll(row, i -> i < cells.length ? cells[i].trim() : "");
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private static List<String[]> rows(List<String[]> kh, String key) {
        return kh.stream().filter(l -> l[0].equals(key)).collect(Collectors.toList());
    }

    private static String value(List<String[]> kh, String key) {
        return rows(kh, key).stream().map(l -> l[1]).findFirst().orElse("");
    }

    /** Stores each file part under uploads by its file name; answers the last one stored. */
    private JSONObject upload(String type, byte[] body) throws Exception {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        JSONObject answer = fail("no file part");
        for (String part : text.split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            String head = end < 0 ? "" : new String(part.substring(0, end).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            int at = head.indexOf("filename=\"");
            if (at >= 0 && part.endsWith("\r\n")) {
                String name = new File(head.substring(at + 10, head.indexOf('"', at + 10))).getName();
                byte[] content = part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                Files.write(new File(uploads, name).toPath(), content);
                answer = new JSONObject().put("r", "1").put("name", name).put("size", content.length);
            }
        }
        return answer;
    }

    /** Parses a url-encoded form or query (null gives none). */
    static Map<String, String> form(String text) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (text != null) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static void reply(HttpExchange ex, int code, String json) throws IOException {
        reply(ex, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
