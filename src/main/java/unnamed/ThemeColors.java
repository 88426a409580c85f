/*
 * Static palette and sizes for the UI. Base colours are private fields read through getters. Three
 * int arrays are parsed at class initialization from comma-separated lists through TextSplitter.
 * The role accessors further down reuse the base colours, so changing one base value changes every
 * role mapped to it; for example, headerColor feeds the menu colour, the selected tab fill and the
 * gradient start.
 */
package unnamed;

final public class ThemeColors {
	private static final String firstColorList = null;
	/**
	 * Each array is built from the list declared on the line before it, in declaration order
	 * during class initialization.
	 */
	public static final int[] firstColors = TextSplitter.parseInts(TextSplitter.split(firstColorList, ","));
	private static final String secondColorList = null;
	public static final int[] secondColors = TextSplitter.parseInts(TextSplitter.split(secondColorList, ","));
	public static int margin = 5;
	private static final String thirdColorList = null;
	public static final int[] thirdColors = TextSplitter.parseInts(TextSplitter.split(thirdColorList, ","));
	/**
	 * There are no setters here, and the fields are private, so these values stay at their initial
	 * settings.
	 */
	private static int shadowColor = -587202560;
	private static int highlightColor = 16777215;
	private static int borderColor = 0;
	private static int textColor = 2112873;
	private static int selectedTextColor = 16777215;
	private static int pressedColor = 2112873;
	private static int headerColor = 4881608;
	private static int focusColor = 6889533;
	private static int linkColor = 13126268;
	private static int backgroundColor = 0;
	private static int disabledColor = 10066329;
	private static int separatorColor = 13421772;
	private static int hintColor = 16768131;
	private static int shadowTextColor = 0;
	private static int warningColor = 2112873;
	private static int errorColor = 6889533;

	public static int getShadowColor() {return shadowColor;}
	public static int getHighlightColor() {return highlightColor;}
	public static int getBorderColor() {return borderColor;}
	public static int getTextColor() {return textColor;}
	public static int getSelectedTextColor() {return selectedTextColor;}
	public static int getPressedColor() {return pressedColor;}
	public static int getFocusColor() {return focusColor;}
	public static int getHeaderColor() {return headerColor;}
	public static int getLinkColor() {return linkColor;}
	public static int getBackgroundColor() {return backgroundColor;}
	public static int getDisabledColor() {return disabledColor;}
	public static int getSeparatorColor() {return separatorColor;}
	public static int getHintColor() {return hintColor;}
	public static int getShadowTextColor() {return shadowTextColor;}
	public static int getWarningColor() {return warningColor;}
	public static int getErrorColor() {return errorColor;}

	/** Height in pixels of the shaded top band of a bar. */
	public static int shadowHeight = 3;

	/** Frame and fill of a closed menu or list box, and of a selected one. */
	public static int frameColor() {return borderColor;}
	/**
	 * The fill of a closed box shares highlightColor with the focused field background and the
	 * gradient end.
	 */
	public static int fillColor() {return highlightColor;}
	public static int selectedFrameColor() {return focusColor;}
	public static int selectedFillColor() {return separatorColor;}
	/**
	 * The menu colour is headerColor, the same value as the selected tab fill and the gradient
	 * start.
	 */
	public static int getMenuColor() {return headerColor;}
	/** Tabs: border and fill of the others and of the selected one. */
	public static int getTabBorderColor() {return borderColor;}
	/**
	 * The tab fill shares separatorColor with the fill of a selected menu or list box.
	 */
	public static int getTabFillColor() {return separatorColor;}
	/**
	 * Selected and unselected tabs share borderColor, so only their fill tells them apart.
	 */
	public static int getSelectedTabBorderColor() {return borderColor;}
	public static int getSelectedTabFillColor() {return headerColor;}
	/** Background and border of a focused input field. */
	public static int getSelectedBackgroundColor() {return highlightColor;}
	/**
	 * The focused field border shares focusColor with a selected box frame.
	 */
	public static int getSelectedBorderColor() {return focusColor;}
	/** Colours a title gradient runs between. */
	public static int getGradientStart() {return headerColor;}
	/**
	 * The gradient ends on highlightColor, the same value as the closed-box fill.
	 */
	public static int getGradientEnd() {return highlightColor;}
}
