// Stand-in for the navigation server's services pages and their images.
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;

/**
 * Answers the services page browser (unnamed.LoadContext); NavServer hands every request here
 * second, after TileHandler. Pages are UTF-8 markup in the format unnamed.WrapperTask reads
 * (&lt;page title=".."&gt; with text, paragraphs, list items, links, images and forms), their links
 * relative to the page:
 * <ul>
 * <li>GET /services/ and GET /services/&lt;name&gt;: the page file &lt;name&gt;.page ("index" for the
 * first) of the directory "pages" beside the data file, "{host}" replaced by the host:port the
 * request was sent to; a name without a file: 404.</li>
 * <li>GET /services/find?q=..&amp;cat=..&amp;exact=..: the places of the data file whose name holds q
 * (or is q, when exact is 1) in category cat (0: any), each with its category image and its page
 * actions (app: links): show on the map, take as destination, save as a place.</li>
 * <li>GET /services/img/&lt;name&gt;.png: the image "logo", or "cat&lt;id&gt;" of a category a place of the
 * data file has: a small square in a colour of its own; any other name: 404.</li>
 * <li>POST /java/concat.php (unnamed.ImageBatchRequest): the body is a varint count and, per image,
 * a varint length and the UTF-8 address; the reply a varint count and, per image, a varint size
 * and the image (size 0: no such image).</li>
 * </ul>
 */
final class PageHandler {
    private static final double UNITS_PER_DEGREE = 11930464.7111;

    private PageHandler() {
    }

    /** True when the request was a page or image request and has been answered. */
    static boolean handle(NavServer server, HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        byte[] reply;
        String type;
        if (path.equals("/java/concat.php") && "POST".equals(exchange.getRequestMethod())) {
            reply = concat(server, NavServer.readAll(exchange.getRequestBody()));
            type = "application/octet-stream";
        } else if (path.startsWith("/services/img/")) {
            reply = image(server, path.substring("/services/img/".length()));
            type = "image/png";
        } else if (path.equals("/services/find")) {
            reply = find(server, query(uri.getRawQuery())).getBytes(StandardCharsets.UTF_8);
            type = "text/xml; charset=utf-8";
        } else if (path.startsWith("/services/")) {
            String name = path.substring("/services/".length());
            String page = page(server, name.isEmpty() ? "index" : name);
            reply = page == null ? null
                    : page.replace("{host}", exchange.getRequestHeaders().getFirst("Host"))
                            .getBytes(StandardCharsets.UTF_8);
            type = "text/xml; charset=utf-8";
        } else {
            return false;
        }
        if (reply == null) {
            NavServer.send(exchange, 404, "text/plain", new byte[0]);
        } else {
            NavServer.send(exchange, 200, type, reply);
        }
        exchange.close();
        return true;
    }

    /** The page file of that name, or null. */
    private static String page(NavServer server, String name) throws IOException {
        if (!name.matches("[a-z0-9_]+")) {
            return null;
        }
        Path file = server.pages.resolve(name + ".page");
        return Files.isRegularFile(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : null;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> args = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    args.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return args;
    }

    /** The search result page: the matching places and their page actions. */
    private static String find(NavServer server, Map<String, String> args) throws IOException {
        String q = args.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
        String cat = args.getOrDefault("cat", "0").trim();
        boolean exact = "1".equals(args.get("exact"));
        StringBuilder page = new StringBuilder("<page title=\"Places\">\n");
        int hits = 0;
        for (String[] place : server.places) {
            // id, lat, lon, category, region, name
            String name = place[5].toLowerCase(Locale.ROOT);
            if ((exact ? !name.equals(q) : !name.contains(q)) || (!cat.equals("0") && !cat.equals(place[3]))) {
                continue;
            }
            hits++;
            int lat = (int) (Double.parseDouble(place[1]) * UNITS_PER_DEGREE);
            int lon = (int) (Double.parseDouble(place[2]) * UNITS_PER_DEGREE);
            String at = "lat=" + lat + "&amp;lon=" + lon;
            String title = xml(URLEncoder.encode(place[5], "UTF-8"));
            page.append("<li><img src=\"img/cat").append(place[3]).append(".png\" alt=\"*\" width=\"12\" height=\"12\"/> ")
                    .append(xml(place[5])).append('\n')
                    .append("<a href=\"app:showonmap?").append(at).append("\">Map</a>\n")
                    .append("<a href=\"app:saveplace?action=1&amp;name=").append(title).append("&amp;").append(at)
                    .append("\">Go there</a>\n")
                    .append("<a href=\"app:createplace?name=").append(title).append("&amp;description=Place+")
                    .append(place[0]).append("&amp;").append(at).append("\">Save</a></li>\n");
        }
        if (hits == 0) {
            page.append("<p>No place found.</p>\n");
        }
        return page.append("<p><a href=\"/services/\">Services</a></p>\n</page>\n").toString();
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    /** The PNG of an image name ("logo.png", "cat1.png"), or null when there is no such image. */
    private static byte[] image(NavServer server, String name) throws IOException {
        if (!name.endsWith(".png")) {
            return null;
        }
        String base = name.substring(0, name.length() - 4);
        boolean known = base.equals("logo");
        for (String[] place : server.places) {
            known |= base.equals("cat" + place[3]);
        }
        if (!known) {
            return null;
        }
        int size = base.equals("logo") ? 16 : 12;
        BufferedImage image = new BufferedImage(base.equals("logo") ? 2 * size : size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((base.hashCode() & 0xFF) / 255f, 0.6f, 0.8f)));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The reply to a batched image request: every image asked for, in order, 0 for none. */
    private static byte[] concat(NavServer server, byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int count = unnamed.StreamUtils.readVarInt(in);
        unnamed.StreamUtils.writeVarInt(out, count);
        for (int i = 0; i < count; i++) {
            byte[] address = new byte[unnamed.StreamUtils.readVarInt(in)];
            in.readFully(address);
            String path = URI.create(new String(address, StandardCharsets.UTF_8).trim()).getPath();
            byte[] image = path != null && path.startsWith("/services/img/")
                    ? image(server, path.substring("/services/img/".length())) : null;
            if (image == null) {
                unnamed.StreamUtils.writeVarInt(out, 0);
            } else {
                unnamed.StreamUtils.writeVarInt(out, image.length);
                out.write(image);
            }
        }
        return out.toByteArray();
    }
}
