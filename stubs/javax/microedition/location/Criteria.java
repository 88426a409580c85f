// Stand-in for JSR-179 javax.microedition.location.Criteria (no requirements: any provider will do).
package javax.microedition.location;

/** Selection criteria for {@link LocationProvider#getInstance}; the callers only create an empty one. */
public class Criteria {
}
