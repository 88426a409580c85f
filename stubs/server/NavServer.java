// Stand-in for the navigation server: answers the program's requests on 127.0.0.1 from a data file.
package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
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
import java.util.concurrent.CopyOnWriteArrayList;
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
 * <li>user_favorites_crc_request and user_favorites_request: favourites kept in the file named by
 * the system property server.favorites (default navserver-favorites.dat in java.io.tmpdir), so
 * they outlive a restart.</li>
 * <li>email_request: accepted and kept in MAILS; user_track_add_request: accepted and kept in
 * TRACKS.</li>
 * <li>compact_search_request and poi_info_request: the places of the data file that match a
 * search, and the details of one; see search().</li>
 * <li>route_request: the route along the data file's roads between the origin and destination
 * (position_item, or search_item by the place id in its itemid), each put on its nearest road;
 * see route().</li>
 * <li>activate_request (activation, licence, purchase) and user_cap_request (the user's rights):
 * always refused with status_code -401; nothing is ever granted. Each activate_request is kept in
 * ACTIVATIONS.</li>
 * <li>user_request: the user element's name and password must be those of an account of the data
 * file ("account" records, kept in memory for the run), else it is refused with status_code -401;
 * a new_password then becomes the account's password, a pin element sets (PIN) or deletes the
 * account's pin.</li>
 * <li>anything else: status_code -1, not served.</li>
 * </ul>
 * The file's "message" records are sent once a run, with the first top region reply. The search
 * answers are computed from its place records, the route answers from its places and roads.
 */
public final class NavServer {
    private static final String REFUSED = "-401";
    private static final String NOT_SERVED = "-1";

    private final List<String[]> regions = new ArrayList<String[]>();
    private final List<String[]> categories = new ArrayList<String[]>();
    private final List<String[]> headings = new ArrayList<String[]>();
    final List<String[]> places = new ArrayList<String[]>();
    final List<String[]> roads = new ArrayList<String[]>();
    private final List<String[]> messages = new ArrayList<String[]>();
    private boolean messagesSent;
    /** The directory of the services pages (PageHandler): "pages" beside the data file. */
    final java.nio.file.Path pages;

    /**
     * The e-mails the program asked the server to send (email_request), oldest first, as text: a
     * line for each element, "tag attr=value ...: text" (the address, subject, the map or route
     * data and its signature).
     */
    public static final List<String> MAILS = new CopyOnWriteArrayList<String>();

    /**
     * The position reports the program uploaded (user_track_add_request), oldest first, as text in
     * the form of MAILS (each user_track_item with its time and position_item).
     */
    public static final List<String> TRACKS = new CopyOnWriteArrayList<String>();

    /** The activation requests the program sent, oldest first, as text in the form of MAILS. */
    public static final List<String> ACTIVATIONS = new CopyOnWriteArrayList<String>();

    /** The accounts by name: password, pin ("" for none). */
    private final Map<String, String[]> accounts = new TreeMap<String, String[]>();

    /** Favourites by id: name, description, lat, lon (MC2 units), and fav_info rows. */
    private final Map<Integer, Favorite> favorites = new TreeMap<Integer, Favorite>();
    private int nextFavoriteId = 1;
    /** Where the favourites are kept between runs. */
    private final java.nio.file.Path favoritesFile = Paths.get(System.getProperty("server.favorites",
            Paths.get(System.getProperty("java.io.tmpdir"), "navserver-favorites.dat").toString()));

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
        pages = Paths.get(file).toAbsolutePath().resolveSibling("pages");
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
                case "account": accounts.put(rest[0], new String[] {rest[1], ""}); break;
                default: throw new IOException("Unknown record: " + line);
            }
        }
        loadFavorites();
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

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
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
                case "route_request":
                    route(e, attrs, content);
                    break;
                case "compact_search_request":
                    search(e, content);
                    break;
                case "poi_info_request":
                    poiInfo(e, content);
                    break;
                case "email_request":
                    mail(e);
                    break;
                case "user_track_add_request":
                    track(e);
                    break;
                case "user_request":
                    user(e, content);
                    break;
                case "activate_request":
                    StringBuilder activation = new StringBuilder();
                    describe(e, activation);
                    ACTIVATIONS.add(activation.toString());
                    status(content, REFUSED, "Not granted by the server stand-in");
                    break;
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

    /**
     * A user request: the account named by the user element, if its password is right, takes the
     * new password and pin the request carries.
     */
    private void user(Element request, StringBuilder content) {
        Element user = children(request).isEmpty() ? request : children(request).get(0);
        String[] account = accounts.get(user.getAttribute("name"));
        String password = null;
        for (Element c : children(user)) {
            if (c.getTagName().equals("password")) {
                password = c.getTextContent();
            }
        }
        if (account == null || !account[0].equals(password)) {
            status(content, REFUSED, "No such account, or a wrong password");
            return;
        }
        for (Element c : children(user)) {
            if (c.getTagName().equals("new_password")) {
                account[0] = c.getTextContent();
            } else if (c.getTagName().equals("pin")) {
                account[1] = children(c).isEmpty() ? c.getAttribute("PIN") : "";
            }
        }
    }

    /**
     * The places that match a compact search, as the hits of the heading with the id of the
     * searched category_id, or else of the file's first heading: the name
     * holds search_item_query (ignoring case); category_id is the place's category, or
     * category_query is in its name or its category's name; search_area_query is in the name of
     * the place's region and top_region_id is that region; or, around a position_item, the place
     * lies within distance metres (any distance without one), nearest first. Without a heading
     * attribute (the first round) each heading with hits sends its top hits from start_index;
     * with one, that heading sends its hits from start_index to end_index.
     */
    private void search(Element request, StringBuilder content) {
        String what = "";
        String category = null;
        String categoryText = null;
        String area = null;
        String region = null;
        double[] around = null;
        double distance = -1;
        for (Element c : children(request)) {
            String text = c.getTextContent().trim();
            switch (c.getTagName()) {
                case "search_item_query": what = text.toLowerCase(); break;
                case "category_id": category = text; break;
                case "category_query": categoryText = text.toLowerCase(); break;
                case "search_area_query": area = text.toLowerCase(); break;
                case "top_region_id": region = text; break;
                case "distance": distance = Double.parseDouble(text); break;
                case "position_item":
                    around = new double[2];
                    for (Element p : children(c)) {
                        double degrees = Long.parseLong(p.getTextContent().trim()) / MC2_PER_DEGREE;
                        around[p.getTagName().equals("lat") ? 0 : 1] = degrees;
                    }
                    break;
                default: break;
            }
        }
        List<String[]> hits = new ArrayList<String[]>();
        for (String[] p : places) {
            String name = p[5].toLowerCase();
            if (!name.contains(what)
                    || category != null && !category.equals(p[3])
                    || categoryText != null && !name.contains(categoryText)
                        && !lookup(categories, p[3]).toLowerCase().contains(categoryText)
                    || area != null && !lookup(regions, p[4]).toLowerCase().contains(area)
                    || region != null && !region.equals(p[4])
                    || around != null && distance >= 0 && metres(around, p) > distance) {
                continue;
            }
            hits.add(p);
        }
        if (around != null) {
            final double[] from = around;
            hits.sort((a, b) -> Double.compare(metres(from, a), metres(from, b)));
        }
        int start = Integer.parseInt(request.getAttribute("start_index"));
        int end = Integer.parseInt(request.getAttribute("end_index"));
        String heading = request.getAttribute("heading");
        String[] owner = headings.get(0);
        for (String[] h : headings) {
            if (h[0].equals(category)) {
                owner = h;
            }
        }
        for (String[] h : headings) {
            boolean listed = heading.length() == 0 ? h == owner && !hits.isEmpty() : h[0].equals(heading);
            if (!listed) {
                continue;
            }
            List<String[]> own = h == owner ? hits : new ArrayList<String[]>();
            int last = Math.min(own.size(), heading.length() == 0
                    ? start + Integer.parseInt(h[2]) : end + 1);
            StringBuilder a = new StringBuilder();
            attr(a, "heading", h[0]);
            attr(a, "numberitems", String.valueOf(Math.max(0, last - start)));
            attr(a, "total_numberitems", String.valueOf(own.size()));
            content.append("<search_hit_list").append(a).append('>');
            for (int i = start; i < last; i++) {
                hit(own.get(i), content, false);
            }
            content.append("</search_hit_list>");
        }
    }

    /** The details of the place a poi_info_request names by its itemid: status -1 for none. */
    private void poiInfo(Element request, StringBuilder content) {
        String id = request.getElementsByTagName("itemid").item(0).getTextContent().trim();
        for (String[] p : places) {
            if (p[0].equals(id)) {
                hit(p, content, true);
                return;
            }
        }
        status(content, NOT_SERVED, "No such place");
    }

    /** A place as a search_item (MC2 position), with info_field rows when details are asked. */
    private void hit(String[] p, StringBuilder content, boolean details) {
        StringBuilder a = new StringBuilder();
        attr(a, "search_item_type", "pointofinterest");
        attr(a, "id", p[0]);
        content.append("<search_item").append(a).append('>');
        element(content, "name", p[5]);
        element(content, "location_name", lookup(regions, p[4]));
        element(content, "lat", String.valueOf(Math.round(Double.parseDouble(p[1]) * MC2_PER_DEGREE)));
        element(content, "lon", String.valueOf(Math.round(Double.parseDouble(p[2]) * MC2_PER_DEGREE)));
        if (details) {
            String[][] rows = {{"category", "Category", lookup(categories, p[3])},
                {"top_region", "Region", lookup(regions, p[4])}};
            for (String[] row : rows) {
                StringBuilder i = new StringBuilder();
                attr(i, "info_type", row[0]);
                attr(i, "name", row[1]);
                attr(i, "value", row[2]);
                content.append("<info_field").append(i).append("/>");
            }
        }
        content.append("</search_item>");
    }

    /** The name of the record with this id (a region or a category), "" for none. */
    private static String lookup(List<String[]> records, String id) {
        for (String[] r : records) {
            if (r[0].equals(id)) {
                return r[1];
            }
        }
        return "";
    }

    /** Metres from a point (lat, lon in degrees) to a place. */
    private static double metres(double[] from, String[] place) {
        double cos = Math.cos(Math.toRadians(from[0]));
        return Math.hypot((Double.parseDouble(place[2]) - from[1]) * cos,
                Double.parseDouble(place[1]) - from[0]) * METRES_PER_DEGREE;
    }

    /** Keeps an e-mail the program asked to send (see MAILS). */
    private static void mail(Element request) {
        StringBuilder text = new StringBuilder();
        describe(request, text);
        MAILS.add(text.toString());
        System.out.println("NavServer: e-mail\n" + text);
    }

    /** Keeps a position report the program uploaded (see TRACKS). */
    private static void track(Element request) {
        StringBuilder text = new StringBuilder();
        describe(request, text);
        TRACKS.add(text.toString());
        System.out.println("NavServer: position report\n" + text);
    }

    private static void describe(Element element, StringBuilder text) {
        text.append(element.getTagName());
        for (int i = 0; i < element.getAttributes().getLength(); i++) {
            Node a = element.getAttributes().item(i);
            text.append(' ').append(a.getNodeName()).append('=').append(a.getNodeValue());
        }
        List<Element> children = children(element);
        if (children.isEmpty()) {
            text.append(": ").append(element.getTextContent().trim());
        }
        text.append('\n');
        for (Element child : children) {
            describe(child, text);
        }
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
        saveFavorites();
    }

    /** Reads the favourites kept by an earlier run, if any: the next id, then each favourite. */
    private void loadFavorites() throws IOException {
        if (!Files.exists(favoritesFile)) {
            return;
        }
        try (DataInputStream in = new DataInputStream(Files.newInputStream(favoritesFile))) {
            nextFavoriteId = in.readInt();
            for (int n = in.readInt(); n > 0; n--) {
                Favorite fav = new Favorite();
                int id = in.readInt();
                fav.name = in.readUTF();
                fav.description = in.readUTF();
                fav.lat = in.readInt();
                fav.lon = in.readInt();
                for (int rows = in.readInt(); rows > 0; rows--) {
                    fav.info.add(new String[] {in.readUTF(), in.readUTF(), in.readUTF()});
                }
                favorites.put(id, fav);
            }
        }
    }

    private void saveFavorites() {
        try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(favoritesFile))) {
            out.writeInt(nextFavoriteId);
            out.writeInt(favorites.size());
            for (Map.Entry<Integer, Favorite> entry : favorites.entrySet()) {
                Favorite fav = entry.getValue();
                out.writeInt(entry.getKey());
                out.writeUTF(fav.name);
                out.writeUTF(fav.description);
                out.writeInt(fav.lat);
                out.writeInt(fav.lon);
                out.writeInt(fav.info.size());
                for (String[] info : fav.info) {
                    for (String value : info) {
                        out.writeUTF(value);
                    }
                }
            }
        } catch (IOException e) {
            System.err.println("NavServer: cannot keep the favourites in " + favoritesFile + ": " + e);
        }
    }

    /** Metres per degree of latitude, and MC2 units per degree. */
    private static final double METRES_PER_DEGREE = 111319.49;
    private static final double MC2_PER_DEGREE = 1.19304647111E07;
    private static final int DEFAULT_SPEED = 50;
    private static final int WALKING_SPEED = 5;
    private int nextRouteId = 1;

    /** A point of a route: where, and the road taken on from there (name, speed). */
    private static final class Stop {
        final double lat;
        final double lon;
        final String place;
        String road = "";
        int speed = DEFAULT_SPEED;

        Stop(double lat, double lon, String place) {
            this.lat = lat;
            this.lon = lon;
            this.place = place;
        }
    }

    /**
     * The route between the two routeable items: each is put on the point of its nearest road,
     * the roads are joined by the shortest way (Dijkstra over the places), and the reply lists the
     * path as position_item elements in MC2 units: the start (type 29), each place where the road
     * changes or the way turns by 30 degrees or more (14 straight on, 12 left, 13 right) and the
     * arrival (27), each with the road taken on from there (name) and its speed
     * (average_speed_nbr, km/h; a pedestrian route_vehicle walks at 5); an item put off a road
     * starts or ends the path itself. No way between them: status_code -1.
     */
    private void route(Element request, StringBuilder attrs, StringBuilder content) {
        List<double[]> ends = new ArrayList<double[]>();
        for (Element list : children(request)) {
            if (list.getTagName().equals("routeable_item_list")) {
                for (Element item : children(list)) {
                    double[] at = locate(item);
                    if (at != null) {
                        ends.add(at);
                    }
                }
            }
        }
        List<Stop> path = ends.size() == 2 ? path(ends.get(0), ends.get(1)) : null;
        if (path == null) {
            status(content, NOT_SERVED, "No route between these places");
            return;
        }
        NodeList settings = request.getElementsByTagName("route_settings");
        if (settings.getLength() > 0
                && "pedestrian".equals(((Element) settings.item(0)).getAttribute("route_vehicle"))) {
            for (Stop stop : path) {
                stop.speed = WALKING_SPEED;
            }
        }
        attr(attrs, "route_id", String.valueOf(nextRouteId++));
        for (int i = 0; i < path.size(); i++) {
            Stop stop = path.get(i);
            int type;
            String name = stop.road;
            if (i == 0) {
                type = 29;
            } else if (i == path.size() - 1) {
                type = 27;
                name = stop.place != null ? stop.place : path.get(i - 1).road;
            } else {
                double turn = bearing(stop, path.get(i + 1)) - bearing(path.get(i - 1), stop);
                turn = ((turn % 360) + 540) % 360 - 180;
                if (Math.abs(turn) >= 30) {
                    type = turn < 0 ? 12 : 13;
                } else {
                    type = stop.road.equals(path.get(i - 1).road) ? -1 : 14;
                }
            }
            StringBuilder a = new StringBuilder();
            if (type >= 0) {
                attr(a, "type", String.valueOf(type));
                attr(a, "name", name);
            }
            content.append("<position_item").append(a).append('>');
            element(content, "lat", String.valueOf(Math.round(stop.lat * MC2_PER_DEGREE)));
            element(content, "lon", String.valueOf(Math.round(stop.lon * MC2_PER_DEGREE)));
            element(content, "average_speed_nbr", String.valueOf(stop.speed));
            content.append("</position_item>");
        }
    }

    /** {lat, lon} in degrees of a position_item, or of the place a search_item's itemid names. */
    private double[] locate(Element item) {
        if (item.getTagName().equals("position_item")) {
            double lat = 0;
            double lon = 0;
            for (Element c : children(item)) {
                if (c.getTagName().equals("lat")) {
                    lat = Long.parseLong(c.getTextContent().trim()) / MC2_PER_DEGREE;
                } else if (c.getTagName().equals("lon")) {
                    lon = Long.parseLong(c.getTextContent().trim()) / MC2_PER_DEGREE;
                }
            }
            return new double[] {lat, lon};
        }
        for (Element c : children(item)) {
            if (c.getTagName().equals("itemid")) {
                String id = c.getTextContent().replaceAll("[^0-9]", "");
                for (String[] p : places) {
                    if (p[0].equals(id)) {
                        return new double[] {Double.parseDouble(p[1]), Double.parseDouble(p[2])};
                    }
                }
            }
        }
        return null;
    }

    /** The stops of the shortest way between two points, or null when there is none. */
    private List<Stop> path(double[] from, double[] to) {
        // nodes: the places, then the points of the two ends on their roads
        int n = places.size();
        List<Stop> nodes = new ArrayList<Stop>();
        Map<String, Integer> byId = new TreeMap<String, Integer>();
        for (String[] p : places) {
            byId.put(p[0], nodes.size());
            nodes.add(new Stop(Double.parseDouble(p[1]), Double.parseDouble(p[2]), p[5]));
        }
        // edges: {a, b, metres} with the road's name and speed
        List<double[]> edges = new ArrayList<double[]>();
        List<String[]> roadOf = new ArrayList<String[]>();
        for (String[] r : roads) {
            int a = byId.get(r[0]);
            int b = byId.get(r[1]);
            edges.add(new double[] {a, b, metres(nodes.get(a), nodes.get(b))});
            roadOf.add(r);
        }
        int[] onRoad = new int[2];
        double[][] ends = {from, to};
        for (int k = 0; k < 2; k++) {
            // the nearest point of the nearest road
            double bestD = Double.MAX_VALUE;
            double bestT = 0;
            int bestRoad = -1;
            Stop q = new Stop(ends[k][0], ends[k][1], null);
            for (int r = 0; r < roads.size(); r++) {
                Stop a = nodes.get((int) edges.get(r)[0]);
                Stop b = nodes.get((int) edges.get(r)[1]);
                double cos = Math.cos(Math.toRadians(q.lat));
                double bx = (b.lon - a.lon) * cos;
                double by = b.lat - a.lat;
                double qx = (q.lon - a.lon) * cos;
                double qy = q.lat - a.lat;
                double len2 = bx * bx + by * by;
                double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, (qx * bx + qy * by) / len2));
                double d = Math.hypot(qx - t * bx, qy - t * by);
                if (d < bestD) {
                    bestD = d;
                    bestT = t;
                    bestRoad = r;
                }
            }
            if (bestRoad < 0) {
                return null;
            }
            double[] e = edges.get(bestRoad);
            Stop a = nodes.get((int) e[0]);
            Stop b = nodes.get((int) e[1]);
            Stop p = new Stop(a.lat + bestT * (b.lat - a.lat), a.lon + bestT * (b.lon - a.lon), null);
            onRoad[k] = nodes.size();
            nodes.add(p);
            edges.add(new double[] {onRoad[k], e[0], metres(p, a), bestRoad});
            edges.add(new double[] {onRoad[k], e[1], metres(p, b), bestRoad});
        }
        if (edges.get(edges.size() - 1)[3] == edges.get(edges.size() - 3)[3]) {
            // both ends on one road
            edges.add(new double[] {onRoad[0], onRoad[1], metres(nodes.get(onRoad[0]),
                nodes.get(onRoad[1])), edges.get(edges.size() - 1)[3]});
        }
        // Dijkstra from the origin's road point
        double[] dist = new double[nodes.size()];
        int[] prev = new int[nodes.size()];
        int[] via = new int[nodes.size()];
        java.util.Arrays.fill(dist, Double.MAX_VALUE);
        java.util.Arrays.fill(prev, -1);
        boolean[] done = new boolean[nodes.size()];
        dist[onRoad[0]] = 0;
        while (true) {
            int u = -1;
            for (int i = 0; i < nodes.size(); i++) {
                if (!done[i] && dist[i] < Double.MAX_VALUE && (u < 0 || dist[i] < dist[u])) {
                    u = i;
                }
            }
            if (u < 0 || u == onRoad[1]) {
                break;
            }
            done[u] = true;
            for (int j = 0; j < edges.size(); j++) {
                double[] e = edges.get(j);
                int r = e.length > 3 ? (int) e[3] : j;
                int v = (int) e[0] == u ? (int) e[1] : (int) e[1] == u ? (int) e[0] : -1;
                if (v >= 0 && dist[u] + e[2] < dist[v]) {
                    dist[v] = dist[u] + e[2];
                    prev[v] = u;
                    via[v] = r;
                }
            }
        }
        if (dist[onRoad[1]] == Double.MAX_VALUE) {
            return null;
        }
        List<Integer> order = new ArrayList<Integer>();
        for (int v = onRoad[1]; v >= 0; v = prev[v]) {
            order.add(0, v);
        }
        List<Stop> path = new ArrayList<Stop>();
        for (int k = 0; k < order.size(); k++) {
            Stop at = nodes.get(order.get(k));
            Stop before = path.isEmpty() ? null : path.get(path.size() - 1);
            boolean again = before != null && metres(at, before) <= 1;
            Stop stop = new Stop(at.lat, at.lon, at.place != null || !again ? at.place : before.place);
            if (k + 1 < order.size()) {
                String[] road = roadOf.get(via[order.get(k + 1)]);
                stop.road = road.length > 2 ? road[2] : "";
                stop.speed = road.length > 3 ? Integer.parseInt(road[3]) : DEFAULT_SPEED;
            }
            if (again) {
                // the same point again: it keeps the road taken on from there
                path.set(path.size() - 1, stop);
            } else {
                path.add(stop);
            }
        }
        // an end off its road starts or ends the path itself
        Stop first = new Stop(from[0], from[1], null);
        if (metres(first, path.get(0)) > 5) {
            first.road = path.get(0).road;
            first.speed = path.get(0).speed;
            path.add(0, first);
        }
        Stop last = new Stop(to[0], to[1], null);
        if (metres(last, path.get(path.size() - 1)) > 5) {
            path.add(last);
        }
        // an end at a place is that place
        for (int i = 0; i < n; i++) {
            if (metres(nodes.get(i), path.get(path.size() - 1)) <= 5) {
                Stop at = nodes.get(i);
                Stop end = new Stop(at.lat, at.lon, at.place);
                path.set(path.size() - 1, end);
            }
        }
        return path;
    }

    private static double metres(Stop a, Stop b) {
        double cos = Math.cos(Math.toRadians((a.lat + b.lat) / 2));
        return Math.hypot((b.lon - a.lon) * cos, b.lat - a.lat) * METRES_PER_DEGREE;
    }

    /** Degrees clockwise from north of the way from a to b. */
    private static double bearing(Stop a, Stop b) {
        double cos = Math.cos(Math.toRadians((a.lat + b.lat) / 2));
        return Math.toDegrees(Math.atan2((b.lon - a.lon) * cos, b.lat - a.lat));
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
