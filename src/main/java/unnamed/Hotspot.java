package unnamed;

/**
 * A selectable map area with its label, collected while the map is drawn; the cursor selects it
 * when inside.
 */
public final class Hotspot extends Region {

    public String text;

    /** the placer whose item drew this area */
    public LabelPlacer placer;

    public Hotspot(int x, int y, int x2, int y2, String text, LabelPlacer placer) {
        // The corners go to Region as given; text and placer are kept for the hit.
        super(x, y, x2, y2);
        this.text = text;
        this.placer = placer;
    }
}
