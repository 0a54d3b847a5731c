/*
 * A small working replacement for the app's own server, which can't be had here: users are
 * stored in memory and looked up, on the JDK's HTTP server. It answers the calls that the
 * activities make (README). Start it alone with: PmServer <port>.
 */
package com.telledex.pm.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PmServer extends LoopbackServer {

    private static final String JOIN_PAGE = "<html><body><form onsubmit=\"Android.join(id.value, pw.value, friend.value);"
            + " return false;\"><input name=\"id\"><input name=\"pw\" type=\"password\"><input name=\"friend\">"
            + "<button>join</button></form><a href=\"#\" onclick=\"Android.close()\">close</a></body></html>";
    private static final String PW_PAGE = "<html><body><form onsubmit=\"Android.pw(id.value); return false;\">"
            + "<input name=\"id\"><button>send</button></form><a href=\"#\" onclick=\"Android.close()\">close</a>"
            + "</body></html>";

    private static final class User {
        final String pass;
        final String friendInfo;
        int point;

        User(String pass, String friendInfo) {
            this.pass = pass;
            this.friendInfo = friendInfo;
        }
    }

    private final Map<String, User> users = new ConcurrentHashMap<String, User>();

    private PmServer(int port) throws IOException {
        super(port);
    }

    /** Starts on the given port of this machine (0: any free port). */
    public static PmServer start(int port) throws IOException {
        return new PmServer(port);
    }

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.equals("/web/app/yk.do")) {
            send(ex, "text/html", JOIN_PAGE.getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.equals("/web/app/pw.do")) {
            send(ex, "text/html", PW_PAGE.getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject result = new JsonObject();
        result.addProperty("isSuccess", "00");
        switch (path) {
            case "/api/app/insertUser.do":
                insertUser(form(body), result);
                break;
            case "/api/app/getUser.json": {
                User user = users.get(userId(body));
                if (user != null) {
                    result.addProperty("isSuccess", "01");
                    // the password is checked here and never sent back
                    result.addProperty("pass_check", clientPara(body, "user_pass").equals(user.pass) ? "Y" : "N");
                    result.addProperty("friend_info", user.friendInfo);
                }
                break;
            }
            case "/api/app/getPoint.json": {
                User user = users.get(userId(body));
                if (user != null) {
                    result.addProperty("isSuccess", "01");
                    result.addProperty("point", String.valueOf(user.point));
                }
                break;
            }
            case "/web/app/deleteUser.json":
                if (users.remove(userId(body)) != null) result.addProperty("isSuccess", "01");
                break;
            case "/web/app/searchPw.do": {
                String id = userId(body);
                if (users.containsKey(id)) {
                    System.out.println("PmServer: would mail the password of " + id + " to " + id);
                    result.addProperty("isSuccess", "01");
                }
                break;
            }
            default:
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
        }
        JsonObject answer = new JsonObject();
        answer.add("Result", result);
        send(ex, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void insertUser(Map<String, String> form, JsonObject result) {
        String id = form.get("user_id");
        if (id != null && !id.isEmpty()
                && users.putIfAbsent(id, new User(form.get("user_pass"), form.get("friend_info"))) == null) {
            result.addProperty("isSuccess", "01");
        }
    }

    private static String userId(String body) {
        return clientPara(body, "user_id");
    }

    /** clientPara.<key> of a JSON body, "" when there is none. */
    private static String clientPara(String body, String key) {
        try {
            return new JsonParser().parse(body).getAsJsonObject().getAsJsonObject("clientPara")
                    .get(key).getAsString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static void main(String[] args) throws IOException {
        PmServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("PmServer: pm.server=" + server.url());
    }
}
