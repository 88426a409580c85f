// Stand-in for the navigation server: answers the program's requests on 127.0.0.1 from a data file.
package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The server the program talks to, for runs and tests: {@code java -cp target/classes
 * server.NavServer <port> [datafile]} listens on the loopback address only (default data file
 * stubs/server/data.txt). The program reaches it through its server list, e.g. with
 * {@code -Dservers=127.0.0.1:<port>}.
 * <p>
 * It takes the POSTs to /xsdata that unnamed.UploadRequest sends: an "isab-mc2" XML document,
 * XOR-coded with unnamed.XorCipher. Each request element gets a reply element of the same name
 * with "_reply" for "_request" and the same transaction_id, in the shapes unnamed.ResponseReader
 * reads; the reply is sent as application/binary, gzipped when it is large.
 * <ul>
 * <li>top_region_request, category_list_request, search_desc_request: the regions, categories and
 * search descriptor of the data file, or top_region_crc_ok/crc_ok when the client's crc is
 * current.</li>
 * <li>user_favorites_crc_request and user_favorites_request: favourites kept in memory for the
 * run.</li>
 * <li>email_request and user_track_add_request: accepted.</li>
 * <li>activate_request (activation, licence, purchase) and user_cap_request (the user's rights):
 * always refused with status_code -401; nothing is ever granted.</li>
 * <li>anything else: status_code -1, not served.</li>
 * </ul>
 * The file's "message" records are sent once a run, with the first top region reply. Its place
 * and road records are read and checked now; the search and route answers are to be computed from
 * them once the program reads search and route replies.
 */
public final class NavServer {
    private static final String REFUSED = "-401";
    private static final String NOT_SERVED = "-1";

    private final List<String[]> regions = new ArrayList<String[]>();
    private final List<String[]> categories = new ArrayList<String[]>();
    private final List<String[]> headings = new ArrayList<String[]>();
    private final List<String[]> places = new ArrayList<String[]>();
    private final List<String[]> roads = new ArrayList<String[]>();
    private final List<String[]> messages = new ArrayList<String[]>();
    private boolean messagesSent;

    /** Favourites by id: name, description, lat, lon (MC2 units), and fav_info rows. */
    private final Map<Integer, Favorite> favorites = new TreeMap<Integer, Favorite>();
    private int nextFavoriteId = 1;

    private static final class Favorite {
        String name;
        String description;
        int lat;
        int lon;
        final List<String[]> info = new ArrayList<String[]>();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: server.NavServer <port> [datafile]");
            System.exit(2);
        }
        String file = args.length > 1 ? args[1] : "stubs/server/data.txt";
        HttpServer http = start(Integer.parseInt(args[0]), file);
        System.out.println("NavServer listening on " + http.getAddress() + " with " + file);
    }

    /** Starts a server on the loopback address (port 0: any free port) and returns it running. */
    public static HttpServer start(int port, String file) throws IOException {
        final NavServer data = new NavServer(file);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> data.handle(exchange));
        http.start();
        return http;
    }

    public NavServer(String file) throws IOException {
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            String[] rest = new String[f.length - 1];
            System.arraycopy(f, 1, rest, 0, rest.length);
            switch (f[0]) {
                case "region": regions.add(rest); break;
                case "category": categories.add(rest); break;
                case "heading": headings.add(rest); break;
                case "place": places.add(rest); break;
                case "road": roads.add(rest); break;
                case "message": messages.add(rest); break;
                default: throw new IOException("Unknown record: " + line);
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (TileHandler.handle(this, exchange) || PageHandler.handle(this, exchange)) {
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod()) || !path.endsWith("/xsdata")) {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            byte[] body = readAll(exchange.getRequestBody());
            unnamed.XorCipher.xorBytes(body, 0, body.length);
            byte[] reply;
            try {
                reply = answer(parse(body)).getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                System.err.println("NavServer: bad request: " + e);
                send(exchange, 400, "text/plain", new byte[0]);
                return;
            }
            if (reply.length > 1024) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(zipped);
                gzip.write(reply);
                gzip.close();
                reply = zipped.toByteArray();
            }
            send(exchange, 200, "application/binary", reply);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }

    private static Document parse(byte[] body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        return builder.parse(new ByteArrayInputStream(body));
    }

    /** The reply document for a request document. */
    synchronized String answer(Document request) {
        StringBuilder out = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?><!DOCTYPE isab-mc2><isab-mc2>");
        for (Element e : children(request.getDocumentElement())) {
            String name = e.getTagName();
            if (name.equals("auth")) {
                continue;
            }
            String replyName = name.endsWith("_request")
                    ? name.substring(0, name.length() - "_request".length()) + "_reply" : name + "_reply";
            StringBuilder attrs = new StringBuilder();
            attr(attrs, "transaction_id", e.getAttribute("transaction_id"));
            StringBuilder content = new StringBuilder();
            switch (name) {
                case "top_region_request":
                    topRegions(e, attrs, content);
                    break;
                case "category_list_request":
                    categories(e, attrs, content);
                    break;
                case "search_desc_request":
                    searchDescriptor(e, attrs, content);
                    break;
                case "user_favorites_crc_request":
                    attr(attrs, "crc_match", String.valueOf(favoritesCrc().equals(e.getAttribute("crc"))));
                    break;
                case "user_favorites_request":
                    favorites(e, attrs, content);
                    break;
                case "email_request":
                case "user_track_add_request":
                    break;
                case "activate_request":
                case "user_cap_request":
                    status(content, REFUSED, "Not granted by the server stand-in");
                    break;
                default:
                    status(content, NOT_SERVED, "Not served by the server stand-in");
            }
            out.append('<').append(replyName).append(attrs).append('>').append(content)
                    .append("</").append(replyName).append('>');
        }
        return out.append("</isab-mc2>").toString();
    }

    private void topRegions(Element request, StringBuilder attrs, StringBuilder content) {
        String crc = crc(regions);
        attr(attrs, "top_region_crc", crc);
        if (crc.equals(request.getAttribute("top_region_crc"))) {
            content.append("<top_region_crc_ok/>");
        } else {
            for (String[] r : regions) {
                content.append("<top_region>");
                element(content, "top_region_id", r[0]);
                element(content, "name_node", r[1]);
                content.append("</top_region>");
            }
        }
        if (!messagesSent) {
            messagesSent = true;
            for (String[] m : messages) {
                content.append("<user_message>");
                element(content, "header", m[0]);
                element(content, "body", m[1]);
                content.append("</user_message>");
            }
        }
    }

    private void categories(Element request, StringBuilder attrs, StringBuilder content) {
        String crc = crc(categories);
        attr(attrs, "crc", crc);
        if (crc.equals(request.getAttribute("crc"))) {
            content.append("<crc_ok/>");
            return;
        }
        for (String[] c : categories) {
            StringBuilder a = new StringBuilder();
            attr(a, "cat_id", c[0]);
            attr(a, "name", c[1]);
            content.append("<cat").append(a).append("/>");
        }
    }

    private void searchDescriptor(Element request, StringBuilder attrs, StringBuilder content) {
        String crc = crc(headings);
        attr(attrs, "crc", crc);
        if (crc.equals(request.getAttribute("crc"))) {
            content.append("<crc_ok/>");
            return;
        }
        for (String[] h : headings) {
            StringBuilder a = new StringBuilder();
            attr(a, "heading", h[0]);
            attr(a, "name", h[1]);
            attr(a, "top_hits", h[2]);
            attr(a, "description", h[3]);
            attr(a, "type", h[4]);
            content.append("<search_hit_type").append(a).append("/>");
        }
    }

    /**
     * Deletes the favourites the client deleted, adds the ones it made (with new ids), and answers
     * with every favourite the client lacks and every id it holds that is gone.
     */
    private void favorites(Element request, StringBuilder attrs, StringBuilder content) {
        Set<Integer> held = new HashSet<Integer>();
        for (Element list : children(request)) {
            switch (list.getTagName()) {
                case "favorite_id_list":
                    for (Element id : children(list)) {
                        held.add(Integer.valueOf(id.getTextContent().trim()));
                    }
                    break;
                case "delete_favorite_id_list":
                    for (Element id : children(list)) {
                        favorites.remove(Integer.valueOf(id.getTextContent().trim()));
                    }
                    break;
                case "add_favorite_list":
                    for (Element f : children(list)) {
                        Favorite fav = new Favorite();
                        fav.name = f.getAttribute("name");
                        fav.description = f.getAttribute("description");
                        for (Element part : children(f)) {
                            if (part.getTagName().equals("position_item")) {
                                for (Element c : children(part)) {
                                    if (c.getTagName().equals("lat")) {
                                        fav.lat = Integer.parseInt(c.getTextContent().trim());
                                    } else if (c.getTagName().equals("lon")) {
                                        fav.lon = Integer.parseInt(c.getTextContent().trim());
                                    }
                                }
                            } else if (part.getTagName().equals("fav_info")) {
                                fav.info.add(new String[] {part.getAttribute("type"),
                                    part.getAttribute("key"), part.getAttribute("value")});
                            }
                        }
                        favorites.put(nextFavoriteId++, fav);
                    }
                    break;
                default:
                    break;
            }
        }
        attr(attrs, "crc", favoritesCrc());
        content.append("<add_favorite_list>");
        for (Map.Entry<Integer, Favorite> entry : favorites.entrySet()) {
            if (held.contains(entry.getKey())) {
                continue;
            }
            Favorite fav = entry.getValue();
            StringBuilder a = new StringBuilder();
            attr(a, "id", String.valueOf(entry.getKey()));
            attr(a, "name", fav.name);
            attr(a, "description", fav.description);
            content.append("<favorite").append(a).append("><position_item position_system=\"MC2\">");
            element(content, "lat", String.valueOf(fav.lat));
            element(content, "lon", String.valueOf(fav.lon));
            content.append("</position_item>");
            for (String[] info : fav.info) {
                StringBuilder i = new StringBuilder();
                attr(i, "type", info[0]);
                attr(i, "key", info[1]);
                attr(i, "value", info[2]);
                content.append("<fav_info").append(i).append("/>");
            }
            content.append("</favorite>");
        }
        content.append("</add_favorite_list><delete_favorite_id_list>");
        for (Integer id : held) {
            if (!favorites.containsKey(id)) {
                element(content, "favorite_id", String.valueOf(id));
            }
        }
        content.append("</delete_favorite_id_list>");
    }

    private String favoritesCrc() {
        List<String[]> rows = new ArrayList<String[]>();
        for (Map.Entry<Integer, Favorite> e : favorites.entrySet()) {
            Favorite f = e.getValue();
            rows.add(new String[] {String.valueOf(e.getKey()), f.name, f.description,
                String.valueOf(f.lat), String.valueOf(f.lon)});
        }
        return crc(rows);
    }

    private static String crc(List<String[]> rows) {
        CRC32 crc = new CRC32();
        for (String[] row : rows) {
            crc.update(String.join("|", row).getBytes(StandardCharsets.UTF_8));
            crc.update('\n');
        }
        return Long.toHexString(crc.getValue());
    }

    private static void status(StringBuilder content, String code, String text) {
        element(content, "status_code", code);
        element(content, "description", text);
    }

    private static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                list.add((Element) nodes.item(i));
            }
        }
        return list;
    }

    private static void attr(StringBuilder out, String name, String value) {
        out.append(' ').append(name).append("=\"").append(escape(value == null ? "" : value)).append('"');
    }

    private static void element(StringBuilder out, String name, String text) {
        out.append('<').append(name).append('>').append(escape(text == null ? "" : text))
                .append("</").append(name).append('>');
    }

    private static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
