// Stand-in for the image-search web API (JDK only): answers the query with the image files of a
// folder, shuffled by "seed"; serves each file at /files/NAME and a smaller copy at /thumbs/NAME.
package imagesearch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

public class ImageSearchServer {

    final File folder;
    final HttpServer server;

    /** Serves the image files of folder on the host, port and path of queryUrl. */
    public ImageSearchServer(File folder, String queryUrl) throws IOException {
        this.folder = folder.getCanonicalFile();
        URI uri = URI.create(queryUrl);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath(), this::search);
        server.createContext("/files/", exchange -> serve(exchange, false));
        server.createContext("/thumbs/", exchange -> serve(exchange, true));
        server.start();
    }

    public void stop(){
        server.stop(0);
    }

    void search(HttpExchange exchange) throws IOException {
        String seed = String.valueOf(exchange.getRequestURI().getQuery()).replaceAll("^(.*&)?seed=([^&]*).*$", "$2");

        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        File[] files = folder.listFiles();
        Arrays.sort(files);
        List<String> entries = new ArrayList<>();
        for(File file : files){
            BufferedImage image = file.isFile() ? ImageIO.read(file) : null;
            if(image != null){
                String name = URLEncoder.encode(file.getName(), "UTF-8").replace("+", "%20");
                entries.add(String.format("{\"path\":\"%s/files/%s\",\"thumbs\":{\"small\":\"%s/thumbs/%s\"},\"dimension_x\":%d,\"dimension_y\":%d}",
                        base, name, base, name, image.getWidth(), image.getHeight()));
            }
        }
        Collections.shuffle(entries, new Random(seed.hashCode()));

        send(exchange, 200, ("{\"data\":[" + String.join(",", entries) + "]}").getBytes("UTF-8"));
    }

    void serve(HttpExchange exchange, boolean thumb) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(folder, path.substring(path.indexOf('/', 1) + 1)).getCanonicalFile();

        if(!file.isFile() || !folder.equals(file.getParentFile())){
            send(exchange, 404, "Not found".getBytes("UTF-8"));
        }else if(!thumb){
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        }else{
            BufferedImage image = ImageIO.read(file);
            double scale = Math.min(1, 200.0 / Math.max(image.getWidth(), image.getHeight()));
            BufferedImage small = new BufferedImage((int) Math.ceil(image.getWidth() * scale), (int) Math.ceil(image.getHeight() * scale), BufferedImage.TYPE_INT_RGB);
            small.createGraphics().drawImage(image, 0, 0, small.getWidth(), small.getHeight(), null);

            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(small, "png", png);
            send(exchange, 200, png.toByteArray());
        }
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
