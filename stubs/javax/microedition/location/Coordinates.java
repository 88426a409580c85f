// Stand-in for JSR-179 javax.microedition.location.Coordinates (distance and azimuth on a sphere).
package javax.microedition.location;

/**
 * A WGS84 point in decimal degrees with an altitude in metres (NaN when unknown). Distance and
 * azimuth treat the earth as a sphere of mean radius, which is within about half a percent of the
 * ellipsoid the spec names; that is close enough for a stand-in.
 */
public class Coordinates {
    private static final double EARTH_RADIUS_M = 6371008.8;

    private final double latitude;
    private final double longitude;
    private final float altitude;

    /** @throws IllegalArgumentException if latitude is outside [-90, 90] or longitude outside [-180, 180) */
    public Coordinates(double latitude, double longitude, float altitude) {
        if (!(latitude >= -90.0 && latitude <= 90.0)) {
            throw new IllegalArgumentException("latitude out of range: " + latitude);
        }
        if (!(longitude >= -180.0 && longitude < 180.0)) {
            throw new IllegalArgumentException("longitude out of range: " + longitude);
        }
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAltitude() {
        return altitude;
    }

    /** Initial bearing from this point to {@code to}, in degrees clockwise from north, in [0, 360). */
    public float azimuthTo(Coordinates to) {
        if (to == null) {
            throw new NullPointerException("to");
        }
        if (latitude == to.latitude && longitude == to.longitude) {
            return 0.0f;
        }
        // From a pole every other point lies due south (north pole) or due north (south pole).
        if (latitude == 90.0) {
            return 180.0f;
        }
        if (latitude == -90.0) {
            return 0.0f;
        }
        double lat1 = Math.toRadians(latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLon = Math.toRadians(to.longitude - longitude);
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
        double degrees = Math.toDegrees(Math.atan2(y, x));
        if (degrees < 0.0) {
            degrees += 360.0;
        }
        float result = (float) degrees;
        return result >= 360.0f ? 0.0f : result;
    }

    /** Great-circle distance from this point to {@code to}, in metres; altitude is ignored. */
    public float distance(Coordinates to) {
        if (to == null) {
            throw new NullPointerException("to");
        }
        double lat1 = Math.toRadians(latitude);
        double lat2 = Math.toRadians(to.latitude);
        double sinHalfDLat = Math.sin((lat2 - lat1) / 2.0);
        double sinHalfDLon = Math.sin(Math.toRadians(to.longitude - longitude) / 2.0);
        double a = sinHalfDLat * sinHalfDLat + Math.cos(lat1) * Math.cos(lat2) * sinHalfDLon * sinHalfDLon;
        double c = 2.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a));
        return (float) (EARTH_RADIUS_M * c);
    }
}
