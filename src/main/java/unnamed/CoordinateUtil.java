package unnamed;

public final class CoordinateUtil {

    public static float knotsToMetersPerSecond(float knots) {
        //knot to meter per sec: 1.852 = 1 knot = 1852 metres per hour
        // 1852 / 3600 = 0.51444
        return 0.5144456F * knots;
    }

    public static float metersPerSecondToKnots(float speed) {
        //m/s to knot: 3600 / 1852 = 1.944
        return speed / 0.5144456F;
    }

    /**
     * Scales by 1.19304647111E07, so 180 becomes about 2147483646, just under Integer.MAX_VALUE.
     */
    public static int toFixed(double value) {
        return (int) (value * 1.19304647111E07);
    }

    public static double fromFixed(int value) {
        return ((double) value) / 1.19304647111E07;
    }

    /**
     * 1.46292E-9 equals (PI/180) / 1.19304647111E07. radiansToFixed multiplies by its inverse,
     * 6.8357E08.
     */
    public static double fixedToRadians(int value) {
        return 1.4629180792671596E-9d * ((double) value);
    }

    public static int radiansToFixed(double radians) {
        return (int) (radians * 6.835652755764316E08);
    }

    /**
     * Flat approximation in fixed units. The longitude difference is scaled by the cosine of the
     * mean latitude.
     */
    private static int approxDistance(int lon1, int lat1, int lon2, int lat2) {
        int lat = (lat2 + lat1) / 2;
        long dLat = (long) (lat2 - lat1);
        long dLong = (long) (((double) (lon2 - lon1)) * Math.cos(fixedToRadians(lat)));
        return (int) Math.sqrt((double) ((dLong * dLong) + (dLat * dLat)));
    }

    /**
     * 0.009330692 is about 111319.5 metres per degree divided by the fixed scale.
     */
    public static float distanceMetres(int lon1, int lat1, int lon2, int lat2) {
        return 0.009330692F * approxDistance(lon1, lat1, lon2, lat2);
    }


    /** Flat distance between two points, in fixed units. */
    public static int distance(int lon1, int lat1, int lon2, int lat2) {
        return approxDistance(lon1, lat1, lon2, lat2);
    }

    /** A speed in metres per second in the position path's unit, knots. */
    public static float convertSpeed(float metresPerSecond) {
        return metersPerSecondToKnots(metresPerSecond);
    }

    /**
     * Speed factor for spacing distances: 1 up to 13.89 m/s (50 km/h), then growing in
     * proportion to the speed.
     */
    public static float scale(float metresPerSecond) {
        float factor = metresPerSecond / 13.888889F;
        return factor < 1.0F ? 1.0F : factor;
    }

    /**
     * Rounds to the nearest multiple, halves upward for positive values: (7,5) gives 5, (8,5)
     * gives 10. A multiple of 0 throws ArithmeticException.
     */
    public static int roundToMultiple(int value, int multiple) {   
        return ((value + (multiple / 2)) / multiple) * multiple;
    }

    
}
