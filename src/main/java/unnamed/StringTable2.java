package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The application's text and image facade. Texts come by index from a ResourceLoader3 (the string
 * table); images come from the six image sections of a ResourceStore. Every image has one global
 * number: the entries of section s are numbered from getOffset(s) to getOffset(s) + getCount(s) - 1.
 * Each image section starts with a 4 byte entry count followed by (number, length, PNG bytes)
 * entries. ImageBank adds a per-section image cache; the application builds one ImageBank over
 * the ResourceStore and its loaded StringTable.
 * The static helpers load, scale and fade images and open streams of files shipped in the jar.
 */
public class StringTable2 {
    /** Number of image sections in the resource store. */
    public static final int IMAGE_SECTIONS = 6;

    /** Section of the map marker images (0 origin, 1 destination, 2 place found, 3 favourite). */
    public static final int SECTION_MARKERS = 0;
    /** Section of the turn icons, numbered as ListItem2.toIconIndex gives them. */
    public static final int SECTION_TURNS = 1;
    /** Section of the roundabout exit icons, by exit number. */
    public static final int SECTION_EXITS = 2;
    /** Section of the side icons (0 roundabout, 1 important turn). */
    public static final int SECTION_SIDES = 3;
    /** Section of the sign status images, by status code. */
    public static final int SECTION_STATUS = 4;
    /** Section of the lane icons (0 lane on, 1 lane off). */
    public static final int SECTION_LANES = 5;

    /** Images kept by preload, by path. */
    private static Hashtable preloaded = new Hashtable();

    /** Store that holds the image sections. */
    protected final ResourceStore dataSource;
    /** Texts by index. */
    private final ResourceLoader3 texts;
    /**
     * Global number of each section's first image, the sum of the counts before it; counts 4, 18,
     * 9 give offsets 0, 4, 22.
     */
    private final int[] offsets = new int[IMAGE_SECTIONS];
    private final int[] counts = new int[IMAGE_SECTIONS];

    /**
     * Reads the entry count at the head of each image section; a section that cannot be read
     * counts as empty.
     */
    public StringTable2(ResourceStore store, ResourceLoader3 texts) {
        this.dataSource = store;
        this.texts = texts;
        int next = 0;
        for (int s = 0; s < IMAGE_SECTIONS; s++) {
            // The offset is set before this section's count is read, so it covers only the
            // sections before it.
            this.offsets[s] = next;
            DataInputStream in = null;
            try {
                in = store.openSection(s);
                // The first four bytes of a section hold its entry count, read big-endian by
                // readInt.
                this.counts[s] = in.readInt();
            } catch (IOException e) {
                // An unreadable section adds nothing to the offsets of later sections; its
                // loadImage calls then always give null.
                this.counts[s] = 0;
            } finally {
                // The stream is closed on every path; a failing close is ignored.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
            next += this.counts[s];
        }
    }

    // ---- texts ----

    public final String getString(short index) {
        return this.texts.getString(index);
    }

    public final String get(short index) {
        return this.texts.getString(index);
    }

    public final String getText(int index) {
        return this.texts.getString((short) index);
    }

    // ---- image sections ----

    /** Global number of the first image of a section. */
    public final int getOffset(int section) {
        return this.offsets[section];
    }

    /** Number of images in a section. */
    public final int getCount(int section) {
        return this.counts[section];
    }

    /**
     * Reads one image of a section, index counted from the section's first image; null when the
     * index is out of the section or the entry is missing.
     */
    public Image loadImage(int section, int index) {
        // This check also keeps a negative index from landing in an earlier section. A section
        // outside 0 to 5 throws ArrayIndexOutOfBoundsException here.
        if (index < 0 || index >= this.counts[section]) {
            return null;
        }
        // Entries carry the global number, not the index within the section.
        int wanted = this.offsets[section] + index;
        DataInputStream in = null;
        try {
            in = this.dataSource.openSection(section);
            // Skips the entry count at the section head.
            in.skipBytes(4);
            // Entries are scanned in stored order; the scan stops once fewer than four bytes
            // remain.
            while (in.available() > 3) {
                int number = in.readInt();
                int length = in.readInt();
                if (number == wanted) {
                    byte[] data = new byte[length];
                    in.readFully(data);
                    // Undecodable data makes createImage throw IllegalArgumentException, which is
                    // caught below and gives null.
                    return Image.createImage(data, 0, length);
                }
                // Another image's data is skipped without reading it.
                in.skipBytes(length);
            }
        } catch (IOException e) {
        } catch (IllegalArgumentException e) {
            // undecodable image data
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        // Reached when no entry has the number or reading failed.
        return null;
    }

    /** One image of a section; ImageBank overrides this with its cache. */
    public Image getCachedImage(int section, int index) {
        // Reads the section again on every call; only ImageBank keeps images.
        return this.loadImage(section, index);
    }

    /** Map marker of a marker slot (0 origin, 1 destination, 2 place found, 3 favourite). */
    public final Image getMarker(int slot) {
        return this.getCachedImage(SECTION_MARKERS, slot);
    }

    /** Marker of a labelled place slot; the same images as getMarker. */
    public final Image getLabel(int slot) {
        return this.getMarker(slot);
    }

    /** Marker of a numbered slot; the same images as getMarker. */
    public final Image getNumber(int slot) {
        return this.getMarker(slot);
    }

    /** Marker icon of a slot; the same images as getMarker. */
    public final Image getIcon(int slot) {
        return this.getMarker(slot);
    }

    /** Turn icon of a route step, by the icon index of its type; null for none. */
    public final Image getDirectionIcon(ListItem2 step) {
        if (step == null) {
            return null;
        }
        // Out-of-range icon indexes give null through loadImage.
        return this.getCachedImage(SECTION_TURNS, ListItem2.toIconIndex(step.type));
    }

    /** Exit icon of a roundabout step, by exit number; null for none. */
    public final Image getIcon(ListItem2 step) {
        if (step == null) {
            return null;
        }
        // The exit number is used directly as the index into the exit section.
        return this.getCachedImage(SECTION_EXITS, step.roundaboutExit);
    }

    /** Turn icon used as a full background, by icon index. */
    public final Image getBackgroundImage(int iconIndex) {
        return this.getCachedImage(SECTION_TURNS, iconIndex);
    }

    /** Turn icon entry by icon index. */
    public final Image getEntry(int iconIndex) {
        return this.getCachedImage(SECTION_TURNS, iconIndex);
    }

    /** Side icon: 0 roundabout, 1 important turn. */
    public final Image getSideIcon(int side) {
        return this.getCachedImage(SECTION_SIDES, side);
    }

    /** Sign status image by status code. */
    public final Image getStatusImage(int code) {
        return this.getCachedImage(SECTION_STATUS, code);
    }

    /** Lane icon: 0 lane on, 1 lane off. */
    public final Image getLaneIcon(int kind) {
        return this.getCachedImage(SECTION_LANES, kind);
    }

    /** Jar path (without the leading '/') of the turn icon file of an icon index. */
    public final String getIconName(int iconIndex) {
        // For example, icon index 5 gives "turn_5.png".
        return new StringBuffer("turn_").append(iconIndex).append(".png").toString();
    }

    /** Jar path of the turn icon file of a manoeuvre; the paused icon (17) when there is none. */
    public final String getTurnName(RouteItem item) {
        if (item == null) {
            return this.getIconName(17);
        }
        return this.getIconName(item.getIconIndex());
    }

    // ---- static image and stream helpers ----

    /**
     * An image file of the jar, or a preloaded copy of it; null when it cannot be read.
     */
    public static Image loadImage(String path) {
        // A preloaded copy is returned as it is, so callers share one Image.
        Image image = (Image) preloaded.get(path);
        if (image != null) {
            return image;
        }
        try {
            // createImage throws IOException when the file is missing. Runtime errors are caught
            // as well, so every failure gives null.
            return Image.createImage(path);
        } catch (IOException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Loads an image file now and keeps it, so later loadImage calls need no reading. */
    public static void preload(String path) {
        // A kept path is not read again. A failed load is not kept, so the next call tries again.
        if (preloaded.containsKey(path)) {
            return;
        }
        Image image = loadImage(path);
        if (image != null) {
            preloaded.put(path, image);
        }
    }

    /** A stream of a file of the jar, or null when there is none. */
    public static InputStream openStream(String path) {
        // As with Class.getResourceAsStream, a path without a leading '/' is looked up relative to
        // this class's package.
        return StringTable2.class.getResourceAsStream(path);
    }

    /**
     * Scales an image to width x height by nearest neighbour. Flag 2 keeps the aspect ratio (the
     * result fits inside width x height); flag 32 keeps the alpha channel. A null image gives null.
     */
    public static Image scaleImage(Image source, int width, int height, int flags) {
        // A non-positive target size returns the source unchanged, not null.
        if (source == null || width <= 0 || height <= 0) {
            return source;
        }
        int sw = source.getWidth();
        int sh = source.getHeight();
        if ((flags & 2) != 0) {
            // fit: the smaller of the two ratios decides both sides
            if (width * sh > height * sw) {
                // At least one pixel is kept on each side.
                width = Math.max(1, sw * height / sh);
            } else {
                height = Math.max(1, sh * width / sw);
            }
        }
        // An unchanged size returns the source itself, not a copy.
        if (width == sw && height == sh) {
            return source;
        }
        int[] in = new int[sw * sh];
        source.getRGB(in, 0, sw, 0, 0, sw, sh);
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            // The source row is y * sh / height rounded down; with sh 50 and height 100, rows 0
            // and 1 both take source row 0.
            int row = (y * sh / height) * sw;
            for (int x = 0; x < width; x++) {
                out[y * width + x] = in[row + x * sw / width];
            }
        }
        // Without flag 32 every pixel comes out opaque.
        return Image.createRGBImage(out, width, height, (flags & 32) != 0);
    }

    /**
     * A copy of an image whose opacity is multiplied by alpha/255 (0 transparent, 255 as it was).
     * A null image gives null.
     */
    public static Image fade(Image source, int alpha) {
        if (source == null) {
            return null;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int[] rgb = new int[w * h];
        source.getRGB(rgb, 0, w, 0, 0, w, h);
        for (int i = 0; i < rgb.length; i++) {
            // The unsigned shift gives 0 to 255. Alpha 200 at 128 gives 200 * 128 / 255 = 100.
            int a = (rgb[i] >>> 24) * alpha / 255;
            // Colour bits are kept; only the alpha byte changes.
            rgb[i] = (a << 24) | (rgb[i] & 0x00FFFFFF);
        }
        return Image.createRGBImage(rgb, w, h, true);
    }

    /**
     * Lane arrows of a lane sequence, one square image of the given size per lane: the value is
     * the arrow direction in eighths of a turn clockwise from straight ahead, the flag marks a
     * lane to take (drawn dark; others grey). A value of -1 (a collapsed run) gives null.
     */
    public static Image[] buildImages(SequenceTrimmer lanes, int size) {
        // The array always has one slot per lane; skipped lanes stay null.
        Image[] images = new Image[lanes.length];
        // Below 4 pixels no arrow is drawn and every slot is null.
        if (size < 4) {
            return images;
        }
        for (int i = 0; i < lanes.length; i++) {
            int value = lanes.getValue(i);
            if (value < 0) {
                continue;
            }
            Image image = Image.createImage(size, size);
            Graphics g = image.getGraphics();
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, size, size);
            g.setColor(lanes.getFlag(i) ? 0x202020 : 0xA0A0A0);
            int cx = size / 2;
            int cy = size / 2;
            int r = size / 2 - 1;
            // unit direction of the eight arrow directions, scaled by 100
            int[] dx = {0, 71, 100, 71, 0, -71, -100, -71};
            int[] dy = {-100, -71, 0, 71, 100, 71, 0, -71};
            // Only the low three bits count, so 9 draws like 1.
            int d = value & 7;
            // For size 20: centre 10, radius 9; direction 2 puts the tip at (19, 10).
            int tx = cx + dx[d] * r / 100;
            int ty = cy + dy[d] * r / 100;
            // The stem runs from the bottom edge to the centre, then bends towards the direction.
            g.drawLine(cx, size - 1, cx, cy);
            g.drawLine(cx, cy, tx, ty);
            // A 5 pixel dot marks the arrow tip.
            g.fillArc(tx - 2, ty - 2, 5, 5, 0, 360);
            images[i] = image;
        }
        return images;
    }
}
