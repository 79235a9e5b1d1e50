// Stand-in for the photo-sharing service on loopback: a profile search over users.txt, and pictures
// (.../sWxH/NAME.jpg answers a W by H JPEG).
package service;

import com.sun.net.httpserver.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import javax.imageio.ImageIO;

/**
 * Each picture served here is a blank black JPEG of the size named in its path, whereas the real
 * photo-sharing service returns the user's actual photo.
 */
public class PhotoService {
    private final HttpServer server;

    public PhotoService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/pic/", exchange -> {
            String[] size = exchange.getRequestURI().getPath().split("/")[2].substring(1).split("x");
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]), BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
            send(exchange, jpeg.toByteArray());
        });
        server.createContext("/web/search/", exchange -> {
            String query = exchange.getRequestURI().getQuery().substring(6).toLowerCase();
            StringJoiner users = new StringJoiner(",", "{\"users\":[", "]}");
            for (String name : Files.readAllLines(Paths.get("stubs/service/users.txt"))) {
                if (name.toLowerCase().contains(query)) {
                    users.add(String.format("{\"user\":{\"username\":\"%s\",\"profile_pic_url\":\"%s/pic/s150x150/%1$s.jpg\"}}", name, url()));
                }
            }
            send(exchange, users.toString().getBytes());
        });
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
