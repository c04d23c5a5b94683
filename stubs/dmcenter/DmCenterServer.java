/*
 * Stand-in for DMCenter, the management server that this library keeps in touch with. The real
 * server commands devices and is not rebuilt here: this one answers, under /DMCenter, the requests
 * that the library sends, as their callers read them, so that the library can be run by hand.
 *
 *   java stubs/dmcenter/DmCenterServer.java PORT DATA_DIR
 *
 * DATA_DIR holds "users" (lines of "name password level"), "deal.json" (the deal config) and
 * apk/NAME-VERSION.apk files to offer as upgrades. Lines typed on standard input queue commands
 * for the next heartbeat ("2 7") or flag the deal config ("deal").
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class DmCenterServer {

    private static final String ROOT = "/DMCenter/";
    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private static final List<Integer> commands = new ArrayList<>();
    private static volatile boolean dealFlagged;
    private static volatile String deviceConfig = "{}";
    private static Path data;

    public static void main(String[] args) throws Exception {
        data = Paths.get(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext(ROOT, exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "{\"code\":500}".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("DMCenter stand-in on http://127.0.0.1:" + args[0] + "/DMCenter");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().equals("deal")) {
                dealFlagged = true;
                System.out.println("deal config flagged for the next heartbeat");
                continue;
            }
            for (String word : line.trim().split("\\s+")) {
                try {
                    if (!word.isEmpty()) {
                        synchronized (commands) {
                            commands.add(Integer.parseInt(word));
                        }
                        System.out.println("command " + word + " queued");
                    }
                } catch (NumberFormatException e) {
                    System.out.println("not a command: " + word);
                }
            }
        }
    }

    private static void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().substring(ROOT.length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String token = exchange.getRequestHeaders().getFirst("token");
        String line = exchange.getRequestMethod() + " " + exchange.getRequestURI();
        System.out.println(path.startsWith("a/api/v2/push") ? line + " " + body : line);

        switch (path) {
            case "a/api/v2/token":
                String newToken = UUID.randomUUID().toString();
                tokens.add(newToken);
                json(exchange, "{\"code\":200,\"data\":\"" + newToken + "\"}");
                break;
            case "a/login":
                json(exchange, login(form(body)));
                break;
            case "a/api/v2/logOut":
                tokens.remove(token);
                json(exchange, "{\"code\":200}");
                break;
            case "a/api/v2/pushInfoDevice":
                deviceConfig = body;
                json(exchange, "{\"code\":200}");
                break;
            case "a/api/v2/pushMessage":
            case "a/api/v2/pushConfig":
                json(exchange, "{\"code\":200}");
                break;
            case "a/api/v2/heartBeat":
                json(exchange, heartBeat(token));
                break;
            case "a/api/v2/getDealConfig":
                json(exchange, "{\"code\":200,\"data\":" + Files.readString(data.resolve("deal.json")) + "}");
                break;
            case "a/api/v2/getDeviceConfig":
                json(exchange, "{\"code\":200,\"data\":" + deviceConfig + "}");
                break;
            case "adcloud/resourcefile/getNewestApkVersion":
                String apkName = exchange.getRequestURI().getQuery().replaceFirst("^apkName=", "");
                send(exchange, 200, newestApk(apkName).getBytes(StandardCharsets.UTF_8));
                break;
            default:
                Path apk = data.resolve("apk").resolve(path.substring(path.lastIndexOf('/') + 1));
                if (path.startsWith("adcloud/resourcefile/apk_get/") && Files.isRegularFile(apk)) {
                    send(exchange, 200, Files.readAllBytes(apk));
                } else {
                    send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
                }
        }
    }

    private static String login(Map<String, String> form) throws IOException {
        for (String user : Files.readAllLines(data.resolve("users"))) {
            String[] fields = user.trim().split("\\s+");
            if (fields.length == 3 && fields[0].equals(form.get("username")) && fields[1].equals(form.get("password"))) {
                return "{\"success\":true,\"msg\":\"登录成功\",\"body\":{\"mobileLogin\":true,\"level\":\"" + fields[2] + "\"}}";
            }
        }
        return "{\"success\":false,\"msg\":\"用户名或密码错误\"}";
    }

    private static String heartBeat(String token) {
        if (token == null || !tokens.contains(token)) {
            return "{\"code\":401}";
        }
        List<Integer> queued;
        synchronized (commands) {
            queued = new ArrayList<>(commands);
            commands.clear();
        }
        String dealState = dealFlagged ? "2" : "1";
        dealFlagged = false;
        return "{\"code\":200,\"data\":{\"cmd\":" + queued + ",\"dealConfigState\":\"" + dealState + "\",\"deviceConfigState\":\"1\"}}";
    }

    /** "FILE,MD5" of the newest apk/NAME-VERSION.apk for NAME.apk, else "apk not exist". */
    private static String newestApk(String apkName) throws Exception {
        Pattern pattern = Pattern.compile(Pattern.quote(apkName.replaceFirst("\\.apk$", "")) + "-(\\d+)\\.apk");
        Path newest = null;
        long newestVersion = -1;
        Path folder = data.resolve("apk");
        if (Files.isDirectory(folder)) {
            try (Stream<Path> files = Files.list(folder)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    Matcher matcher = pattern.matcher(file.getFileName().toString());
                    if (matcher.matches() && Long.parseLong(matcher.group(1)) > newestVersion) {
                        newestVersion = Long.parseLong(matcher.group(1));
                        newest = file;
                    }
                }
            }
        }
        if (newest == null) {
            return "apk not exist";
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(newest));
        return newest.getFileName() + "," + String.format("%032x", new BigInteger(1, md5));
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void json(HttpExchange exchange, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] answer) throws IOException {
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
