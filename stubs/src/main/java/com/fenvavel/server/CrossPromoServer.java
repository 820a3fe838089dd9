// Stand-in for the maker's cross promo server (VGCrossPromo's /targets and /banners/{id}), on this
// machine: point the client at it with VGCrossPromo.setCustomServerURL(server.url()).
package com.fenvavel.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * One campaign of two products, one with a banner. Requests whose auth header ("appId:token")
 * lacks the token get 401, unknown banners 404. Run with `java com.fenvavel.server.CrossPromoServer [port]`.
 */
public final class CrossPromoServer {
    public static final String AUTH_HEADER = "Ellelin-Cross-Promo-Auth";
    public static final int BANNER_ID = 7;
    public static final int BANNER_WIDTH = 4;
    public static final int BANNER_HEIGHT = 2;

    private static final String TARGETS = "[{\"id\":1,\"name\":\"Other game\",\"bundleId\":\"com.example.othergame\","
            + "\"ref\":\"https://play.google.com/store/apps/details?id=com.example.othergame\","
            + "\"minOsVersion\":\"5.0\",\"platformId\":2,"
            + "\"banners\":[{\"id\":" + BANNER_ID + ",\"cookie\":\"banner-7-v1\"}]},"
            + "{\"id\":2,\"name\":\"No banners\",\"bundleId\":\"com.example.nobanners\",\"ref\":\"x\","
            + "\"minOsVersion\":\"5.0\",\"platformId\":2,\"banners\":[]}]";

    private final HttpServer server;

    private CrossPromoServer(HttpServer server) {
        this.server = server;
    }

    public static CrossPromoServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", CrossPromoServer::handle);
        server.start();
        return new CrossPromoServer(server);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String auth = exchange.getRequestHeaders().getFirst(AUTH_HEADER);
        if (auth == null || auth.endsWith(":")) {
            respond(exchange, 401, new byte[0], "text/plain");
        } else if (path.equals("/targets")) {
            respond(exchange, 200, TARGETS.getBytes(StandardCharsets.UTF_8), "application/json");
        } else if (path.equals("/banners/" + BANNER_ID)) {
            respond(exchange, 200, banner(), "image/png");
        } else {
            respond(exchange, 404, new byte[0], "text/plain");
        }
    }

    private static byte[] banner() throws IOException {
        BufferedImage image = new BufferedImage(BANNER_WIDTH, BANNER_HEIGHT, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < BANNER_WIDTH; x++) {
            for (int y = 0; y < BANNER_HEIGHT; y++) {
                image.setRGB(x, y, 0xCC3300);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void respond(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        CrossPromoServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Cross promo stand-in server at " + server.url());
    }
}
