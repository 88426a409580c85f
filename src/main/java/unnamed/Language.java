package unnamed;

/**
 * A language the client can run in: its code (as the server and the JAD's WF-Language know it),
 * its name, and the route cost setting that suits it (an index of NavigationSettings.routeNames).
 */
public final class Language {
    /**
     * Every listed language uses route cost setting 1.
     */
    public static final Language ENGLISH = new Language("EN", "English", 1);
    public static final Language GERMAN = new Language("DE", "Deutsch", 1);
    public static final Language FRENCH = new Language("FR", "Francais", 1);
    public static final Language ENGLISH_US = new Language("US", "English (US)", 1);
    public static final Language SPANISH = new Language("ES", "Espanol", 1);
    public static final Language ITALIAN = new Language("IT", "Italiano", 1);
    public static final Language DUTCH = new Language("NL", "Nederlands", 1);
    public static final Language SWEDISH = new Language("SV", "Svenska", 1);
    public static final Language DANISH = new Language("DA", "Dansk", 1);
    public static final Language FINNISH = new Language("FI", "Suomi", 1);
    public static final Language NORWEGIAN = new Language("NO", "Norsk", 1);
    public static final Language PORTUGUESE = new Language("PT", "Portugues", 1);
    public static final Language POLISH = new Language("PL", "Polski", 1);
    public static final Language CZECH = new Language("CS", "Cestina", 1);
    public static final Language HUNGARIAN = new Language("HU", "Magyar", 1);
    public static final Language GREEK = new Language("EL", "Ellinika", 1);
    public static final Language TURKISH = new Language("TR", "Turkce", 1);
    public static final Language RUSSIAN = new Language("RU", "Russkij", 1);

    public final String code;
    public final String name;
    public final int routeCostId;

    /**
     * Private, so new languages come only from this list or from a listed one under another code.
     */
    private Language(String code, String name, int routeCostId) {
        this.code = code;
        this.name = name;
        this.routeCostId = routeCostId;
    }

    /** The same language under another code. */
    public Language(Language base, String code) {
        // The new code keeps the base language's name and route cost setting.
        this(code, base.name, base.routeCostId);
    }
}
