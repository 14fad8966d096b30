/*
 * Stand-in for the game server that PayUtil tells of a paid order (GET /aoenew20/shop/google/buy.php?orderid=...):
 * it answers 200 and keeps the order ids it was sent. PayUtil's URL names game.example; the JVM's
 * http.proxyHost=127.0.0.1 and http.proxyPort point it here. Run alone: java stubs/host/gameserver/GameServer.java [port]
 */
package gameserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameServer {
    private final HttpServer server;
    private final List<String> orders = new CopyOnWriteArrayList<>();

    public GameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/aoenew20/shop/google/buy.php", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            int code = HttpURLConnection.HTTP_BAD_REQUEST;
            if (query != null && query.startsWith("orderid=")) {
                orders.add(URLDecoder.decode(query.substring("orderid=".length()), "UTF-8"));
                code = HttpURLConnection.HTTP_OK;
            }
            byte[] body = (code == HttpURLConnection.HTTP_OK ? "ok" : "no order id").getBytes("UTF-8");
            exchange.sendResponseHeaders(code, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The order ids that reached the server, in order. */
    public List<String> orders() {
        return orders;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("game server stand-in on 127.0.0.1:" + server.port());
    }
}
