// Stand-in for the photo-sharing service, on loopback: it answers a picture address .../sWxH/NAME.jpg
// with a W by H JPEG. Run alone: java -cp target/classes service.PhotoService PORT
package service;

import com.sun.net.httpserver.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.util.regex.*;
import javax.imageio.ImageIO;

public class PhotoService {
    private final HttpServer server;

    public PhotoService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/pic/", exchange -> {
            Matcher size = Pattern.compile("/s(\\d+)x(\\d+)/").matcher(exchange.getRequestURI().getPath());
            size.find();
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(Integer.parseInt(size.group(1)), Integer.parseInt(size.group(2)),
                    BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
            send(exchange, jpeg.toByteArray());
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

    public static void main(String[] args) throws IOException {
        System.out.println(new PhotoService(Integer.parseInt(args[0])).url());
    }
}
