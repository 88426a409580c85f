package unnamed;

/**
 * A language the client can run in: its code (as the server and the JAD's WF-Language know it),
 * its name, and the route cost setting that suits it (an index of NavigationSettings.routeNames).
 */
public final class Language {
    public static final Language FIRST = new Language("EN", "English", 1);
    public static final Language SECOND = new Language("DE", "Deutsch", 1);
    public static final Language THIRD = new Language("FR", "Francais", 1);
    public static final Language FOURTH = new Language("US", "English (US)", 1);
    public static final Language FIFTH = new Language("ES", "Espanol", 1);
    public static final Language SIXTH = new Language("IT", "Italiano", 1);
    public static final Language SEVENTH = new Language("NL", "Nederlands", 1);
    public static final Language EIGHTH = new Language("SV", "Svenska", 1);
    public static final Language NINTH = new Language("DA", "Dansk", 1);
    public static final Language TENTH = new Language("FI", "Suomi", 1);
    public static final Language ELEVENTH = new Language("NO", "Norsk", 1);
    public static final Language TWELFTH = new Language("PT", "Portugues", 1);
    public static final Language THIRTEENTH = new Language("PL", "Polski", 1);
    public static final Language FOURTEENTH = new Language("CS", "Cestina", 1);
    public static final Language FIFTEENTH = new Language("HU", "Magyar", 1);
    public static final Language SIXTEENTH = new Language("EL", "Ellinika", 1);
    public static final Language SEVENTEENTH = new Language("TR", "Turkce", 1);
    public static final Language EIGHTEENTH = new Language("RU", "Russkij", 1);

    public final String code;
    public final String name;
    public final int routeCostId;

    private Language(String code, String name, int routeCostId) {
        this.code = code;
        this.name = name;
        this.routeCostId = routeCostId;
    }

    /** The same language under another code. */
    public Language(Language base, String code) {
        this(code, base.name, base.routeCostId);
    }
}
