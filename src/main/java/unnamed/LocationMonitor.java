/*
 * Turns location updates and provider state codes into calls on the caller for the tracker given
 * at construction. deliverLocation rejects null or invalid fixes. Otherwise it reports an accuracy
 * level, fixed-point latitude and longitude, speed in whole knots and a course, then altitude when
 * present. onStatus maps provider states to status codes, and subclasses supply how a provider is
 * started, stopped and how state changes are recorded. Between updates it remembers the
 * coordinates of the last valid fix, used to derive a course when a fix has none.
 */
package unnamed;

import javax.microedition.location.Location;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

public abstract class LocationMonitor implements Runnable
{
    public RecordBase caller;
    public GpsTracker info;
    private QualifiedCoordinates lastLocation;

    static
    {
        String[] names = {
          "MTE_SATELLITE",
          "MTE_TIMEDIFFERENCE",
          "MTE_TIMEOFARRIVAL",
          "MTE_CELLID",
          "MTE_SHORTRANGE",
          "MTE_ANGLEOFARRIVAL",
          null,
          null,
          null,
          null,
          null,
          null,
          null,
          null,
          null,
          null,
          "MTY_TERMINALBASED",
          "MTY_NETWORKBASED",
          "MTA_ASSISTED",
          "MTA_UNASSISTED",
          null,
          null,
          null,
          null,
          null,
          null,
          null,
          null,
          null,
          null,
          null,
          null
        };
    }

    public LocationMonitor(RecordBase caller, GpsTracker info)
    {
        this.caller = caller;
        this.info = info;
    }

    public abstract void startProvider(LocationProvider provider);

    public abstract void stopProvider(LocationProvider provider);

    /**
     * Records the provider's state; it is reported to the caller with the next delivery.
     */
    public abstract void setState(int state);

    public final void start(LocationProvider provider)
    {
        startProvider(provider);
    }

    public final void stop(LocationProvider provider)
    {
        stopProvider(provider);
    }

    public final void deliverLocation(Location location, int state)
    {
        // A missing or invalid fix sets status 10 and accuracy level 3 and stops, so no position
        // is sent and the remembered coordinates for the course fallback stay unchanged.
        if ( (location == null) || !location.isValid() )
        {
            caller.setStatus(info, 10);
            caller.setAccuracy(info, (byte) 3);
            return; // Ignore invalid update
        }
        else
        {
            caller.setStatus(info, 2);
        }
        QualifiedCoordinates qc = location.getQualifiedCoordinates();
        float accuracy = qc.getHorizontalAccuracy();
        if (isValidFloat(accuracy))
        {
            byte level = accuracyLevel(accuracy);
            caller.setAccuracy(info, level);
        }
        else
        {
            // Infinite or NaN accuracy falls back to level 2.
            caller.setAccuracy(info, (byte) 2);
        }
        double lat = qc.getLatitude();
        int intLat = CoordinateUtil.toFixed(lat);
        double lon = qc.getLongitude();
        int intLon = CoordinateUtil.toFixed(lon);
        float speed = location.getSpeed(); // m/s
        short spd = speedOf(speed);
        float course = location.getCourse(); // Bearing degrees
        short crs = courseOf(course, qc);
        caller.setPosition(info, intLat, intLon, spd, crs);
        float altitude = qc.getAltitude();
        if (isValidFloat(altitude))
        {
            // Converted through int, so an altitude outside the short range wraps rather than
            // clamps; an invalid altitude leaves the previous value in place.
            caller.altitude = (short)(int)altitude;
        }
    }

    /**
     * Zero, negative or non-finite speeds give 0; otherwise the knots value is truncated, so 19.9
     * becomes 19.
     */
    private short speedOf(float speed)
    {
        short spd = 0;
        if (isValidFloat(speed))
        {
            if (speed > 0)
            {
                speed = CoordinateUtil.metersPerSecondToKnots(speed);
                spd = (short)speed;
            }
        }
        return spd;
    }

    /**
     * Uses the fix's own course when finite, truncated to whole degrees; otherwise the bearing
     * from the previous fix to this one, or 0 for the first fix. The current coordinates are
     * stored either way, so the next fallback measures from here.
     */
    private short courseOf(float course, QualifiedCoordinates qc)
    {
        short crs;
        if (isValidFloat(course))
            crs = (short)course;
        else
        {
            if (lastLocation != null)
            {
                crs = (short)lastLocation.azimuthTo(qc);
            }
            else
            {
                crs = 0;
            }
        }
        lastLocation = qc;
        return crs;
    }

    public final void onStatus(int state)
    {
        // States other than the three handled ones leave the status untouched.
        switch (state)
        {
            case LocationProvider.AVAILABLE:
            {
                caller.setStatus(info, 2);
            } break;
            case LocationProvider.OUT_OF_SERVICE:
            {
                caller.setStatus(info, 5);
            } break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
            {
                caller.setStatus(info, 1);
            }
        }
    }

    private static boolean isValidFloat(float what)
    {
        if (Float.isInfinite(what)) return false;
        if (Float.isNaN(what)) return false;
        return true;
    }

    /**
     * Bands are inclusive at the top: 15 m gives 1, 15.5 or 35 gives 2, 40 gives 3, and zero or
     * negative gives 4.
     */
    private static byte accuracyLevel(float accuracy)
    {
        byte accb;
        if (accuracy > 0 && accuracy <= 15)
            accb = 1;
        else if (accuracy > 15 && accuracy <= 35)
            accb = 2;
        else if (accuracy > 35)
            accb = 3;
        else
            accb = 4;
        return accb;
    }
}
