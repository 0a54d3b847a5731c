/*
 * A plain stand-in for the AdSync ad server (an ad service, not rebuilt here), on the JDK's HTTP
 * server. It answers the six form POSTs of AdSyncApiService from a small inventory
 * (adsync/inventory.json), keeps each user's (uid's) point and installed-packages string in
 * memory, and serves the pictures and pages that the inventory's addresses name ("{base}" in the
 * data stands for url()). Start it alone with: AdSyncServer <port>.
 */
package com.brabelor.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.telledex.pm.stubs.LoopbackServer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdSyncServer extends LoopbackServer {

    /** A 1x1 PNG for every picture. */
    private static final byte[] PIXEL = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    private final JsonObject inventory;
    private final Map<String, Integer> points = new ConcurrentHashMap<String, Integer>();
    private final Map<String, String> installed = new ConcurrentHashMap<String, String>();

    private AdSyncServer(int port) throws IOException {
        super(port);
        try (InputStream in = AdSyncServer.class.getClassLoader().getResourceAsStream("adsync/inventory.json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", url());
            inventory = new JsonParser().parse(text).getAsJsonObject();
        }
    }

    /** Starts on the given port of this machine (0: any free port). */
    public static AdSyncServer start(int port) throws IOException {
        return new AdSyncServer(port);
    }

    /** What setPackages last sent for the uid: one 0/1 per package of getPackages (null: none yet). */
    public String installed(String uid) {
        return installed.get(uid);
    }

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/img/")) {
            send(ex, "image/png", PIXEL);
            return;
        }
        if (path.startsWith("/page/")) {
            send(ex, "text/html; charset=utf-8", ("<html><body><h1>" + path.substring(6) + "</h1>"
                    + "<a href=\"app_cmd>action=close\">close</a></body></html>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String uid = form.getOrDefault("uid", "");
        boolean partnerKnown = false;
        for (JsonElement partner : inventory.getAsJsonArray("partners")) {
            partnerKnown |= partner.getAsString().equals(form.get("partner_id"));
        }
        JsonObject answer = new JsonObject();
        switch (path) {
            case "/getAdList":
                if (partnerKnown) {
                    for (String list : new String[] {"adList", "bannerList", "completeList"}) {
                        answer.add(list, inventory.get(list));
                    }
                    answer.addProperty("savePoint", point(uid));
                    answer.addProperty("csUrl", inventory.get("csUrl").getAsString());
                }
                break;
            case "/getPackages":
                partnerKnown = true;
                answer.add("data", inventory.get("packages"));
                answer.add("packageNum", inventory.get("packageNum"));
                break;
            case "/setPackages":
                partnerKnown = true;
                installed.put(uid, form.getOrDefault("installed", ""));
                break;
            case "/getVungle":
                if (partnerKnown) {
                    JsonObject vungle = inventory.getAsJsonObject("vungle");
                    answer.add("adNo", vungle.get("adNo"));
                    answer.add("pointNo", vungle.get("pointNo"));
                }
                break;
            case "/setVungle":
                if (partnerKnown) points.put(uid, point(uid) + number(form.get("point")));
                break;
            case "/setCpi":
                partnerKnown = true;
                break;
            default:
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
        }
        answer.addProperty("result", partnerKnown);
        answer.addProperty("resultCode", partnerKnown ? 200 : 401);
        answer.addProperty("resultMesg", partnerKnown ? "OK" : "unknown partner");
        answer.addProperty("resultOpen", 1);
        send(ex, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private int point(String uid) {
        return points.getOrDefault(uid, inventory.get("savePoint").getAsInt());
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static void main(String[] args) throws IOException {
        AdSyncServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("AdSyncServer: adsync.server=" + server.url());
    }
}
