package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

import javax.microedition.lcdui.Font;

/**
 * Formats distances, speeds, headings, times and route texts in the unit system of the language
 * settings: 0 metric (m, km, km/h), other systems imperial (yards or feet, miles, mph).
 */
public final class TextFormatter {

    private static TextFormatter instance;

    /**
     * Eight 45 degree sectors, clockwise from north.
     */
    private static final String[] COMPASS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    /** short and long distance units, alternative short and long units */
    private static String shortUnit = "";
    private static String longUnit = "";
    private static String shortUnitAlt = "";
    private static String longUnitAlt = "";
    /** prefix of arrival times, words for arrival today and tomorrow */
    private static String arrivalText = "";
    private static String todayText = "";
    private static String tomorrowText = "";

    /** instance units set by update() */
    private int unitSystem;
    private String smallUnit = "";
    private String largeUnit = "";
    private String speedText = "";
    private String separator = ".";

    private TextFormatter() {
    }

    public static synchronized TextFormatter getInstance() {
        if (instance == null) {
            instance = new TextFormatter();
        }
        return instance;
    }

    /**
     * Sets the unit and time texts of a unit system; texts built before are out of date, so the
     * format ids change.
     */
    public static synchronized void configure(int unitSystem, String small, String large,
            String smallAlt, String largeAlt, String speed, String arrival, String today,
            String tomorrow, String separator) {
        shortUnit = small;
        longUnit = large;
        shortUnitAlt = smallAlt;
        longUnitAlt = largeAlt;
        arrivalText = arrival;
        todayText = today;
        tomorrowText = tomorrow;
        // Bumping the ids marks texts formatted earlier as out of date.
        FormatIds.detailId++;
        FormatIds.summaryId++;
    }

    /** Sets the units this instance formats with. */
    public final synchronized void update(int unitSystem, String small, String large,
            String smallAlt, String largeAlt, String speed) {
        this.unitSystem = unitSystem;
        // Every system other than 0 takes the alternative units.
        this.smallUnit = (unitSystem == 0) ? small : smallAlt;
        this.largeUnit = (unitSystem == 0) ? large : largeAlt;
        this.speedText = speed;
        FormatIds.detailId++;
    }

    /** A distance in metres: under 1000 (or a tenth of a mile) in the small unit, else the large. */
    public final void appendDistance(int meters, StringBuffer sb) {
        if (this.unitSystem == 0) {
            if (meters < 1000) {
                // For example, 347 m is rounded to 350.
                sb.append(round(meters)).append(' ').append(this.smallUnit);
            } else {
                // meters / 100 gives tenths of a kilometre: 2345 gives "2.3", and 12345 gives
                // "12".
                appendDecimal(meters / 100, sb);
                sb.append(' ').append(this.largeUnit);
            }
        } else {
            // One metre is about 1.09 yards; 176 yards is a tenth of a mile.
            int yards = meters * 109 / 100;
            if (yards < 176) {
                sb.append(round(yards)).append(' ').append(this.smallUnit);
            } else {
                // Tenths of a mile: 3218 m gives 20, shown as "2.0".
                appendDecimal(meters * 10 / 1609, sb);
                sb.append(' ').append(this.largeUnit);
            }
        }
    }

    /** Rounds short distances to 10, longer ones to 50. */
    private static int round(int v) {
        // Values below 100 are cut down to the ten (97 gives 90). Larger ones round half up to
        // fifty (124 gives 100, 125 gives 150).
        return (v < 100) ? v / 10 * 10 : (v + 25) / 50 * 50;
    }

    /** Tenths as a number with one decimal under 10, whole above. */
    private void appendDecimal(int tenths, StringBuffer sb) {
        if (tenths < 100) {
            sb.append(tenths / 10).append(this.separator).append(tenths % 10);
        } else {
            // From 10 upwards the tenths are dropped, not rounded: 129 tenths gives "12".
            sb.append(tenths / 10);
        }
    }

    /** A speed in km/h in the speed unit. */
    public final void appendSpeed(float kmh, StringBuffer sb) {
        // Adding 0.5 before the cast rounds half up for positive speeds; 1.609 km make a mile.
        int v = (this.unitSystem == 0) ? (int) (kmh + 0.5f) : (int) (kmh / 1.609f + 0.5f);
        sb.append(v).append(' ').append(this.speedText);
    }

    /** The word before a distance: the unit of the given system, long or short. */
    public final void appendPrefix(int unitSystem, StringBuffer sb, boolean large) {
        if (unitSystem == 0) {
            sb.append(large ? longUnit : shortUnit);
        } else {
            sb.append(large ? longUnitAlt : shortUnitAlt);
        }
    }

    /** A distance in metres (see appendDistance). */
    public final void append(int meters, StringBuffer sb) {
        appendDistance(meters, sb);
    }

    /** A position as latitude and longitude in degrees, e.g. "52.37092, 4.89092". */
    public final void append(Coordinate position, StringBuffer sb) {
        appendDegrees(position.getY(), sb);
        sb.append(", ");
        appendDegrees(position.getX(), sb);
    }

    /** Degrees of a fixed-point value (CoordinateUtil.toFixed) with five decimals. */
    private static void appendDegrees(int fixed, StringBuffer sb) {
        // Rounding the absolute value lets the sign be written once, in front.
        long v = (long) Math.floor(Math.abs(CoordinateUtil.fromFixed(fixed)) * 100000.0 + 0.5);
        if (fixed < 0) {
            sb.append('-');
        }
        sb.append(v / 100000).append('.');
        // The extra 100000 keeps leading zeros: a remainder of 42 gives "100042", and the
        // substring gives "00042".
        String decimals = String.valueOf(100000 + v % 100000);
        sb.append(decimals.substring(1));
    }

    /** The compass direction of a heading in degrees. */
    public final String format(int heading) {
        // The double modulo also maps negative headings: -90 gives 270.
        int h = ((heading % 360) + 360) % 360;
        // Adding 22 centres each sector on its direction: 22 is still N, 23 is NE, and 338 to 359
        // wrap back to N.
        return COMPASS[((h + 22) / 45) % 8];
    }

    /** The heading in degrees, with or without its compass direction. */
    public final void formatInto(int heading, StringBuffer sb, boolean withDirection) {
        int h = ((heading % 360) + 360) % 360;
        sb.append(h).append('\u00b0');
        if (withDirection) {
            sb.append(' ').append(format(h));
        }
    }

    public final String formatDistance(int meters, boolean large) {
        StringBuffer sb = new StringBuffer();
        appendDistance(meters, sb);
        return sb.toString();
    }

    public final String formatSpeed(float kmh) {
        StringBuffer sb = new StringBuffer();
        appendSpeed(kmh, sb);
        return sb.toString();
    }

    /** Length and driving time of the active route, e.g. "12.5 km, 0:17". */
    public final void formatDetail(int formatId, StringBuffer sb) {
        // Totals are summed over the route's items; negative lengths or times count as zero.
        PositionSource route = NavigationSettings.getInstance().activeRoute;
        int meters = 0;
        int seconds = 0;
        if (route != null) {
            Enumeration e = route.elements();
            while (e.hasMoreElements()) {
                ListItem2 item = (ListItem2) e.nextElement();
                meters += Math.max(0, item.lengthMeters);
                seconds += Math.max(0, item.timeSeconds);
            }
        }
        appendDistance(meters, sb);
        sb.append(", ");
        appendDuration(seconds, sb);
    }

    private static void appendDuration(int seconds, StringBuffer sb) {
        // Rounds to the nearest minute: 1050 s gives 18 minutes, shown as "0:18".
        int minutes = (seconds + 30) / 60;
        sb.append(minutes / 60).append(':');
        if (minutes % 60 < 10) {
            sb.append('0');
        }
        sb.append(minutes % 60);
    }

    /** The arrival time of the active route: the arrival text, the day word and the clock time. */
    public static void formatSummary(int formatId, StringBuffer sb) {
        PositionSource route = NavigationSettings.getInstance().activeRoute;
        int seconds = 0;
        if (route != null) {
            Enumeration e = route.elements();
            while (e.hasMoreElements()) {
                seconds += Math.max(0, ((ListItem2) e.nextElement()).timeSeconds);
            }
        }
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.DATE);
        Calendar at = Calendar.getInstance();
        // The long multiplication keeps long routes from overflowing int milliseconds.
        at.setTime(new Date(System.currentTimeMillis() + seconds * 1000L));
        sb.append(arrivalText);
        // The space follows only a non-empty arrival text.
        if (arrivalText.length() > 0) {
            sb.append(' ');
        }
        // Any day other than today gets the tomorrow word, including days further ahead.
        sb.append(at.get(Calendar.DATE) == today ? todayText : tomorrowText);
        sb.append(' ');
        sb.append(at.get(Calendar.HOUR_OF_DAY)).append(':');
        int min = at.get(Calendar.MINUTE);
        if (min < 10) {
            sb.append('0');
        }
        sb.append(min);
    }

    /**
     * The text with line breaks put between words so no line is wider than maxWidth; a word wider
     * than a line stays on a line of its own.
     */
    public static String wrap(String text, int maxWidth, Font font) {
        // Text that fits, or null text, is returned as it is.
        if (text == null || font.stringWidth(text) <= maxWidth) {
            return text;
        }
        StringBuffer out = new StringBuffer();
        StringBuffer line = new StringBuffer();
        int i = 0;
        int n = text.length();
        while (i < n) {
            // The text is split at single spaces, so consecutive spaces give empty words.
            int j = text.indexOf(' ', i);
            if (j < 0) {
                j = n;
            }
            String word = text.substring(i, j);
            // A new line starts only when the current line is not empty, so an over-wide word
            // still goes onto a line of its own.
            if (line.length() > 0 && font.stringWidth(line.toString() + " " + word) > maxWidth) {
                out.append(line).append('\n');
                line.setLength(0);
            }
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(word);
            // Skips the space; after the last word j is n, which ends the loop.
            i = j + 1;
        }
        out.append(line);
        return out.toString();
    }
}
