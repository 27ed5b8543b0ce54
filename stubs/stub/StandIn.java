/*
 * Stand-in server, for local runs and tests only. It stands in for the outside servers that the
 * service calls: the DingTalk open API (access token, Yida temporary file links, form instance
 * queries), the Yida gateway (/yida_vpc/file/getOpenUrl.json) and the Aliyun API market invoice
 * check and OCR. Form instances come from stubs/forms.json; /files/ serves stubs/files/. It reads no
 * real PDF or image: an invoice is a text file of "名称: 值" lines. Run from the project's root.
 */
package stub;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.io.IoUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public class StandIn {
    private static final Charset UTF_8 = StandardCharsets.UTF_8;
    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();

    public static void main(String... args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9090;
        start(port);
        System.out.println("stand-in listening on 127.0.0.1:" + port);
    }

    /** Starts the stand-in on the port (0: a free one) and returns it running. */
    public static HttpServer start(int port) throws IOException {
        JSONArray instances = JSON.parseArray(new String(Files.readAllBytes(Paths.get("stubs", "forms.json")), UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // several threads: the invoice routes download files from this same server
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/v1.0/oauth2/accessToken", ex -> {
            String token = UUID.randomUUID().toString();
            // Issued tokens are kept for the life of the process and never lapse, unlike
            // DingTalk's, which expire after expireIn seconds.
            TOKENS.add(token);
            send(ex, 200, new JSONObject().fluentPut("accessToken", token).fluentPut("expireIn", 7200));
        });
        server.createContext("/v1.0/yida/", ex -> {
            if (!TOKENS.contains(ex.getRequestHeaders().getFirst("x-acs-dingtalk-access-token"))) {
                send(ex, 401, error("InvalidAuthentication", "不合法的access_token"));
            } else if (ex.getRequestURI().getPath().startsWith("/v1.0/yida/apps/temporaryUrls/")) {
                Map<String, String> query = HttpUtil.decodeParamMap(ex.getRequestURI().getRawQuery(), UTF_8);
                String fileUrl = query.get("fileUrl");
                if (fileUrl == null) send(ex, 400, error("MissingfileUrl", "fileUrl is mandatory for this action."));
                else send(ex, 200, new JSONObject().fluentPut("result", link(fileUrl, query.get("timeout"))));
            } else {
                // Every other path under /v1.0/yida/ is answered as a form instance query,
                // whatever it names, whereas the DingTalk API answers each path with a different
                // operation.
                send(ex, 200, queryAll(instances, JSON.parseObject(body(ex))));
            }
        });
        server.createContext("/yida_vpc/file/getOpenUrl.json", ex -> {
            String fileUrl = HttpUtil.decodeParamMap(body(ex), UTF_8).get("fileUrl");
            send(ex, 200, fileUrl == null ? new JSONObject().fluentPut("success", false).fluentPut("errorMsg", "fileUrl 不能为空")
                    : new JSONObject().fluentPut("success", true).fluentPut("result", link(fileUrl, null)));
        });
        HttpHandler invoice = ex -> {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("APPCODE ")) {
                refuse(ex, 401, "Invalid AppCode");
                return;
            }
            String text;
            try {
                text = HttpUtil.downloadString(HttpUtil.decodeParamMap(body(ex), UTF_8).get("url"), UTF_8);
            } catch (RuntimeException e) {
                refuse(ex, 400, "Invalid Url: " + e.getMessage());
                return;
            }
            JSONObject fields = new JSONObject(true);
            for (String line : text.split("\r?\n")) {
                int colon = line.indexOf(": ");
                if (colon > 0) fields.put(line.substring(0, colon).trim(), line.substring(colon + 2).trim());
            }
            send(ex, 200, fields);
        };
        server.createContext("/aliyun/invoice/check", invoice);
        server.createContext("/aliyun/invoice/ocr", invoice);
        server.createContext("/files/", ex -> {
            Path file = Paths.get("stubs", "files").resolve(Paths.get(ex.getRequestURI().getPath()).getFileName());
            if (!Files.isRegularFile(file)) {
                send(ex, 404, error("NotFound", "no such file"));
                return;
            }
            byte[] bytes = Files.readAllBytes(file);
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        return server;
    }

    /** The form's instances that meet every condition (like: contains; in: one of), one page of them. */
    private static JSONObject queryAll(JSONArray instances, JSONObject query) {
        JSONArray conditions = JSON.parseArray(query.getString("searchCondition"));
        List<Object> hits = instances.stream()
                .filter(o -> ((JSONObject) o).getString("formUuid").equals(query.getString("formUuid")))
                .filter(o -> conditions == null || conditions.stream().allMatch(c -> matches((JSONObject) o, (JSONObject) c)))
                .collect(Collectors.toList());
        int pageNumber = Convert.toInt(query.get("pageNumber"), 1), pageSize = Convert.toInt(query.get("pageSize"), 10);
        int from = Math.min(hits.size(), (pageNumber - 1) * pageSize);
        return new JSONObject().fluentPut("pageNumber", pageNumber).fluentPut("totalCount", hits.size())
                .fluentPut("data", hits.subList(from, Math.min(hits.size(), from + pageSize)));
    }

    private static boolean matches(JSONObject instance, JSONObject condition) {
        String key = condition.getString("key");
        JSONObject formData = instance.getJSONObject("formData");
        Object field = formData.containsKey(key) ? formData.get(key) : instance.get(key);
        if (field == null) return false;
        // Any operator other than in is taken as a substring match, so Yida's exact and range
        // comparisons all behave like like here.
        if ("in".equals(condition.getString("operator"))) return condition.getJSONArray("value").contains(field);
        return field.toString().contains(condition.getString("value"));
    }

    private static String link(String fileUrl, String timeout) {
        long expires = System.currentTimeMillis() + Convert.toLong(timeout, 3600_000L);
        return fileUrl + (fileUrl.contains("?") ? "&" : "?") + "expires=" + expires;
    }

    private static JSONObject error(String code, String message) {
        return new JSONObject().fluentPut("code", code).fluentPut("message", message);
    }

    private static String body(HttpExchange ex) throws IOException {
        return IoUtil.read(ex.getRequestBody(), UTF_8);
    }

    private static void refuse(HttpExchange ex, int status, String reason) throws IOException {
        ex.getResponseHeaders().set("X-Ca-Error-Message", reason);
        send(ex, status, error(String.valueOf(status), reason));
    }

    private static void send(HttpExchange ex, int status, Object body) throws IOException {
        byte[] bytes = JSON.toJSONString(body).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
