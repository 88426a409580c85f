// Stand-in for the navigation server's map tile channel (the TMap requests of UploadBatcher).
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;

/**
 * Answers the map tile requests; NavServer hands every request here first. Everything under /TMap
 * is answered here:
 * <ul>
 * <li>POST /TMap (unnamed.UploadBatcher): the body is an 8-byte header and zero-terminated names;
 * the reply holds, for every name, the name (zero-terminated), a u32 length and the data, in the
 * formats the program's readers take:
 * "R"/"r" a page revision (u32); "D"/"d" (and "U"/"u") the format description of a page
 * (unnamed.DataSource); "G" tile geometry and "T" tile texts (unnamed.Response), keys as
 * unnamed.KeyEvent builds them; names ending in ".png" an image; any other name empty data.</li>
 * <li>GET /TMap/bsplash_mapprovider_&lt;id&gt;_&lt;w&gt;x&lt;h&gt;.png (unnamed.TileIndex): the map
 * provider image the splash screen shows.</li>
 * </ul>
 * The map has one layer (0) of 14 detail levels; a tile of level L spans 2^(16+L) MC2 units
 * (x the longitude, y the latitude), level L being used up to 4 * 2^L metres per pixel. A tile
 * holds the roads of the data file that cross it (a line, type 0, and a label along it, type -1)
 * and the places in it (a dot, type 1, and a label, type -3); its texts name the places and the
 * roads.
 */
final class TileHandler {
    private static final double UNITS_PER_DEGREE = 11930464.7111;
    private static final int SOURCE_ID = 1;
    private static final int VERSION = 1;
    private static final int LEVELS = 14;
    private static final int BASE_SPAN_BITS = 16;

    private TileHandler() {
    }

    /** True when the request was a tile request and has been answered. */
    static boolean handle(NavServer server, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.startsWith("/TMap")) {
            return false;
        }
        byte[] reply;
        String type = "application/binary";
        if (path.startsWith("/TMap/bsplash_mapprovider_")) {
            String[] size = path.substring(path.lastIndexOf('_') + 1, path.length() - 4).split("x");
            reply = providerImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
            type = "image/png";
        } else if ("POST".equals(exchange.getRequestMethod())) {
            reply = answer(server, NavServer.readAll(exchange.getRequestBody()));
        } else {
            NavServer.send(exchange, 404, "text/plain", new byte[0]);
            exchange.close();
            return true;
        }
        NavServer.send(exchange, 200, type, reply);
        exchange.close();
        return true;
    }

    /** The reply to a batch of names. */
    static byte[] answer(NavServer server, byte[] body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int start = 8;
        for (int i = 8; i < body.length; i++) {
            if (body[i] != 0) {
                continue;
            }
            String name = new String(body, start, i - start, StandardCharsets.ISO_8859_1);
            start = i + 1;
            byte[] data = data(server, name);
            out.write(name.getBytes(StandardCharsets.ISO_8859_1));
            out.write(0);
            out.writeInt(data.length);
            out.write(data);
        }
        return bytes.toByteArray();
    }

    private static byte[] data(NavServer server, String name) throws IOException {
        if (name.endsWith(".png")) {
            return image(12, 12, new Color(0x2050C0));
        }
        char kind = name.isEmpty() ? ' ' : name.charAt(0);
        switch (kind) {
            case 'R':
            case 'r':
                return new byte[] {0, 0, 0, VERSION};
            case 'D':
            case 'd':
            case 'U':
            case 'u':
                return formatDescription();
            case 'G':
            case 'T':
                try {
                    return tile(server, name);
                } catch (RuntimeException e) {
                    return new byte[0];
                }
            default:
                return new byte[0];
        }
    }

    /** The format description of the map page (unnamed.DataSource). */
    private static byte[] formatDescription() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(SOURCE_ID);
        out.writeInt(0xF2EFE9); // background
        out.writeInt(0x202020); // text colour
        out.writeByte(0); // overlay level
        out.writeByte(3); // overlay square side
        out.writeByte(1); // one layer
        out.writeByte(0); // layer id
        out.writeByte(3); // visible, named
        out.writeShort(0); // never changes
        out.writeInt(1 << BASE_SPAN_BITS);
        out.writeByte(LEVELS);
        for (int level = 0; level < LEVELS; level++) {
            out.writeInt(4 << level);
        }
        out.writeByte(1); // one importance slot
        out.writeInt(24000);
        out.writeByte(1); // one label zone: the layer's
        out.writeByte(0);
        out.writeByte(0);
        out.writeShort(0);
        out.writeByte(2); // styles of feature types 0 (road) and 1 (place)
        out.writeInt(0xF0A830);
        out.writeByte(3);
        out.writeInt(0x2050C0);
        out.writeByte(3);
        return bytes.toByteArray();
    }

    private static int mc2(String degrees) {
        return (int) Math.round(Double.parseDouble(degrees) * UNITS_PER_DEGREE);
    }

    /**
     * A tile: "G" or "T", an optional "o", then source.layer.level.x.y.slot, for texts .lang,
     * and an optional search filter.
     */
    private static byte[] tile(NavServer server, String name) throws IOException {
        boolean texts = name.charAt(0) == 'T';
        String[] f = name.substring(name.charAt(1) == 'o' ? 2 : 1).split("\\.");
        int level = Integer.parseInt(f[2]);
        long x = Long.parseLong(f[3]);
        long y = Long.parseLong(f[4]);
        int slot = Integer.parseInt(f[5]);
        long span = 1L << (BASE_SPAN_BITS + Math.min(Math.max(level, 0), LEVELS - 1));
        long minX = x * span;
        long maxX = minX + span - 1;
        long minY = y * span;
        long maxY = minY + span - 1;

        List<int[]> roads = new ArrayList<int[]>();
        List<String> roadNames = new ArrayList<String>();
        for (String[] road : server.roads) {
            String[] a = place(server, road[0]);
            String[] b = place(server, road[1]);
            if (a == null || b == null) {
                continue;
            }
            int[] r = {mc2(a[2]), mc2(a[1]), mc2(b[2]), mc2(b[1])};
            if (Math.max(r[0], r[2]) >= minX && Math.min(r[0], r[2]) <= maxX
                    && Math.max(r[1], r[3]) >= minY && Math.min(r[1], r[3]) <= maxY) {
                roads.add(r);
                roadNames.add(road.length > 2 ? road[2] : "");
            }
        }
        List<int[]> points = new ArrayList<int[]>();
        List<String> names = new ArrayList<String>();
        for (String[] p : server.places) {
            int px = mc2(p[2]);
            int py = mc2(p[1]);
            if (px >= minX && px <= maxX && py >= minY && py <= maxY) {
                points.add(new int[] {px, py});
                names.add(p[5]);
            }
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(VERSION);
        out.writeByte(slot);
        out.writeInt(0); // no slot is empty
        out.writeInt(1); // the slots of the tile: one
        if (texts) {
            // the places' names, then the roads'; feature name i is name i
            names.addAll(roadNames);
            out.writeShort(names.size());
            for (String n : names) {
                out.write(n.getBytes(StandardCharsets.ISO_8859_1));
                out.write(0);
            }
            out.writeShort(names.size());
            for (int i = 0; i < names.size(); i++) {
                out.writeShort(i);
            }
            return bytes.toByteArray();
        }
        // origin and scale so that every point fits 16 bits
        long ox = Long.MAX_VALUE;
        long oy = Long.MAX_VALUE;
        long ex = Long.MIN_VALUE;
        long ey = Long.MIN_VALUE;
        List<int[]> all = new ArrayList<int[]>(points);
        for (int[] r : roads) {
            all.add(new int[] {r[0], r[1]});
            all.add(new int[] {r[2], r[3]});
        }
        for (int[] p : all) {
            ox = Math.min(ox, p[0]);
            oy = Math.min(oy, p[1]);
            ex = Math.max(ex, p[0]);
            ey = Math.max(ey, p[1]);
        }
        if (all.isEmpty()) {
            ox = minX;
            oy = minY;
            ex = minX;
            ey = minY;
        }
        long scale = Math.max(1, (Math.max(ex - ox, ey - oy) + 65534) / 65535);
        out.writeShort((int) scale);
        out.writeInt((int) ox);
        out.writeInt((int) oy);
        out.writeShort(2 * roads.size() + 2 * points.size());
        for (int i = 0; i < roads.size(); i++) {
            int[] r = roads.get(i);
            for (int label = 0; label < 2; label++) {
                out.writeByte(label == 0 ? 0 : -1); // the road, then its label
                out.writeByte(label == 0 ? 2 : 5); // drawn on level 2, labelled on level 5
                out.writeShort(points.size() + i);
                out.writeShort(2);
                out.writeShort((int) ((r[0] - ox) / scale));
                out.writeShort((int) ((r[1] - oy) / scale));
                out.writeShort((int) ((r[2] - ox) / scale));
                out.writeShort((int) ((r[3] - oy) / scale));
            }
        }
        for (int i = 0; i < points.size(); i++) {
            int[] p = points.get(i);
            out.writeByte(1); // place
            out.writeByte(3);
            out.writeShort(i);
            out.writeShort(1);
            out.writeShort((int) ((p[0] - ox) / scale));
            out.writeShort((int) ((p[1] - oy) / scale));
            out.writeByte(-3); // its label
            out.writeByte(4);
            out.writeShort(i);
            out.writeShort((int) ((p[0] - ox) / scale));
            out.writeShort((int) ((p[1] - oy) / scale));
        }
        return bytes.toByteArray();
    }

    /** place|id|lat|lon|category|region|name, without the record name. */
    private static String[] place(NavServer server, String id) {
        for (String[] p : server.places) {
            if (p[0].equals(id)) {
                return p;
            }
        }
        return null;
    }

    private static byte[] image(int width, int height, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The map provider's image for the splash screen: a band naming the stand-in's map data. */
    private static byte[] providerImage(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height),
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xF2EFE9));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(0x202020));
        g.drawString("Map data: server stand-in", 4, Math.max(12, height - 8));
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
