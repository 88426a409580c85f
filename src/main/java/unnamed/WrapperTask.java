package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.TextField;

/**
 * Fetches a page and builds its cells into the page's LayoutContext, then has the loader show it
 * and load its images. A page is UTF-8 markup read through XmlParser:
 * <pre>
 * &lt;page title=".." refresh="seconds" href="url to load then" base_url="image prefix"&gt;
 *   text, &lt;p&gt;..&lt;/p&gt;, &lt;br/&gt;, &lt;li&gt;..&lt;/li&gt;, &lt;a href=".." reload="true"&gt;..&lt;/a&gt;,
 *   &lt;img src=".." alt=".." width=".." height=".."/&gt;,
 *   &lt;form action=".." method="get"&gt; &lt;input type="text|password|number|hidden|checkbox|submit"
 *     name=".." value=".." checked="true"/&gt; &lt;select name=".."&gt;&lt;option value=".."
 *     selected="true"&gt;..&lt;/option&gt;&lt;/select&gt; &lt;/form&gt;,
 *   &lt;table align="left|center|right"&gt;&lt;tr&gt;&lt;td bgcolor="#rrggbb"&gt;..&lt;/td&gt;&lt;/tr&gt;&lt;/table&gt;
 * &lt;/page&gt;
 * </pre>
 * Other elements count only for what they hold. Addresses are taken relative to the page's.
 */
public final class WrapperTask extends HttpFetchTask {

	/**
	 * A name's position in this array is the index the switch tests, so this order must match the
	 * constants below.
	 */
	private static final String[] NAMES = {
		"page", "p", "br", "li", "a", "img", "form", "input", "select", "option", "table", "tr", "td"
	};
	/**
	 * TEXT, one past the last name, is the index that text content arrives under.
	 */
	private static final int PAGE = 0, P = 1, BR = 2, LI = 3, A = 4, IMG = 5, FORM = 6, INPUT = 7,
			SELECT = 8, OPTION = 9, TABLE = 10, TR = 11, TD = 12, TEXT = 13;

	private static final String TITLE = "title", HREF = "href", SRC = "src", ALT = "alt",
			WIDTH = "width", HEIGHT = "height", ACTION = "action", METHOD = "method", TYPE = "type",
			NAME = "name", VALUE = "value", CHECKED = "checked", SELECTED = "selected",
			REFRESH = "refresh", BGCOLOR = "bgcolor", ALIGN = "align", RELOAD = "reload",
			BASE_URL = "base_url";
	private static final String[] KEYS = {
		TITLE, HREF, SRC, ALT, WIDTH, HEIGHT, ACTION, METHOD, TYPE, NAME, VALUE, CHECKED, SELECTED,
		REFRESH, BGCOLOR, ALIGN, RELOAD, BASE_URL
	};

	private final LoadState state;
	private final LayoutContext page;
	private XmlParser parser;

	/** body, when a byte array, is posted with the request. */
	public WrapperTask(ResourceLoader2 loader, LoadState state, LayoutContext page, Object body) {
		super(loader, page.pageName);
		this.state = state;
		this.page = page;
		if (body instanceof byte[]) {
			this.data = (byte[]) body;
		}
	}

	public final void readStream(ResourceLoader2 loader, HttpConnection connection, DataInputStream stream) throws IOException {
		parser = new XmlParser(NAMES, KEYS, "#text");
		parser.setInput(stream, "UTF-8");
		// The first element must be page; anything else fails the whole load.
		if (!parser.advance() || parser.getIndex() != PAGE) {
			throw new IOException("Not a page");
		}
		page.title = parser.getAttributeValue(TITLE);
		String base = parser.getAttributeValue(BASE_URL);
		LoadContext context = LoadContext.getInstance();
		// The prefix lives in the shared context, so a page without base_url clears the one an
		// earlier page left.
		if (base != null) {
			context.properties.put(BASE_URL, base);
		} else {
			context.properties.remove(BASE_URL);
		}
		// A missing or unparsable refresh gives -1, which means no refresh; 0 still schedules one.
		int refresh = toInt(parser.getAttributeValue(REFRESH), -1);
		// Read before readChildren moves the parser off the page element, whose attributes these
		// are.
		String next = resolve(parser.getAttributeValue(HREF));
		readChildren(page, null);
		parser = null;
		// The page is complete here, so it is shown and its images loaded before any refresh is
		// scheduled.
		loader.loadNow();
		if (refresh >= 0) {
			if (next != null) {
				page.refreshAfter(refresh, next);
			} else {
				page.refreshAfter(refresh);
			}
		}
	}

	public final void onFailure(ResourceLoader2 loader) {
		state.loading = false;
		LoadContext context = LoadContext.getInstance();
		// Pausing happens only when the failing loader is the one the context currently uses.
		if (context.loader == loader) {
			context.setPaused(true);
		}
	}

	public final void handleNoData(ResourceLoader2 loader, HttpConnection connection) throws IOException {
		onFailure(loader);
	}

	/** Builds the cells of the current element's content into parent. */
	private void readChildren(Container2 parent, QueryBuilder form) throws IOException {
		// An element with no content adds nothing; otherwise the loop visits each child until next
		// reports the end of the content.
		if (!parser.advance()) {
			return;
		}
		do {
			switch (parser.getIndex()) {
			case TEXT: {
				String text = parser.getText();
				// Text that is only whitespace adds no cell.
				if (text != null && (text = text.trim()).length() > 0) {
					parent.addChild(new TextBlock(parent, text));
				}
				break;
			}
			case P: {
				newLine(parent);
				PaddedItem paragraph = new PaddedItem(parent);
				parent.addChild(paragraph);
				readChildren(paragraph, form);
				newLine(parent);
				break;
			}
			case BR:
				parent.addChild(new FocusLayout(parent));
				break;
			case LI: {
				// A list item starts a line but, unlike a paragraph, does not end one.
				newLine(parent);
				PaddedItem2 item = new PaddedItem2(parent);
				parent.addChild(item);
				readChildren(item, form);
				break;
			}
			case A: {
				// Reload is on only for the exact value "true"; a missing href resolves to null.
				BoxedGroup link = new BoxedGroup(parent, resolve(parser.getAttributeValue(HREF)),
						"true".equals(parser.getAttributeValue(RELOAD)));
				link.setStyle(page.palette.link, link.bgColor, link.padding);
				parent.addChild(link);
				page.addItem(link);
				readChildren(link, form);
				break;
			}
			case IMG: {
				String src = resolve(parser.getAttributeValue(SRC));
				// An image without src is dropped, alt text included; missing or bad sizes become
				// 0.
				if (src != null) {
					ImageEntry image = new ImageEntry(parent, page, parser.getAttributeValue(ALT), src,
							toInt(parser.getAttributeValue(WIDTH), 0), toInt(parser.getAttributeValue(HEIGHT), 0));
					parent.addChild(image);
					page.addAnnotation(image);
				}
				break;
			}
			case FORM: {
				String method = parser.getAttributeValue(METHOD);
				String action = parser.getAttributeValue(ACTION);
				// A missing action resolves to the page's own address, and a missing method
				// becomes "get".
				QueryBuilder inner = new QueryBuilder(parent, resolve(action != null ? action : ""),
						method != null ? method : "get");
				newLine(parent);
				parent.addChild(inner);
				// The form is passed on as the collecting form, so fields anywhere inside it,
				// nested cells included, join it.
				readChildren(inner, inner);
				newLine(parent);
				break;
			}
			case INPUT:
				readInput(parent, form);
				break;
			case SELECT:
				readSelect(parent, form);
				break;
			case TABLE:
				readTable(parent, form);
				break;
			default:
				// Only what the element holds counts.
				readChildren(parent, form);
			}
		} while (parser.next());
	}

	/**
	 * Paragraphs, list items and forms start on a line of their own (they indent from the line
	 * start), and paragraphs and forms end their line: a line break goes before and after them.
	 */
	private static void newLine(Container2 parent) {
		int count = parent.getChildCount();
		if (count > 0 && !(parent.children.elementAt(count - 1) instanceof FocusLayout)) {
			parent.addChild(new FocusLayout(parent));
		}
	}

	private void readInput(Container2 parent, QueryBuilder form) throws IOException {
		String type = parser.getAttributeValue(TYPE);
		String name = parser.getAttributeValue(NAME);
		String value = parser.getAttributeValue(VALUE);
		if (name == null) {
			name = "";
		}
		boolean hidden = false;
		CellBase field;
		// Any other type, or none, gives a plain text field; a submit without a value is labelled
		// "OK".
		if ("submit".equals(type)) {
			field = new ActionLink(parent, form, name, value != null ? value : "OK");
		} else if ("checkbox".equals(type)) {
			field = new ToggleItem(parent, name, value, parser.getAttributeValue(CHECKED) != null);
		} else if ("hidden".equals(type)) {
			hidden = true;
			field = new TextButton(parent, name, value, TextField.ANY, false);
		} else {
			int constraints = TextField.ANY;
			if ("password".equals(type)) {
				constraints = TextField.PASSWORD;
			} else if ("number".equals(type)) {
				constraints = TextField.NUMERIC;
			} else if ("tel".equals(type)) {
				constraints = TextField.PHONENUMBER;
			} else if ("email".equals(type)) {
				constraints = TextField.EMAILADDR;
			}
			field = new TextButton(parent, name, value, constraints);
		}
		parent.addChild(field);
		// A hidden field is not registered with the page but still joins the form, so its value is
		// sent.
		if (!hidden) {
			page.addItem((Paintable) field);
		}
		// Outside a form a field is shown but belongs to no form.
		if (form != null) {
			form.addField((Paintable) field);
		}
	}

	private void readSelect(Container2 parent, QueryBuilder form) throws IOException {
		ItemListPage list = new ItemListPage(parent, parser.getAttributeValue(NAME));
		if (parser.advance()) {
			do {
				// Only option children count. When several are selected the last one wins; with
				// none, the list keeps its own default index.
				if (parser.getIndex() == OPTION) {
					String value = parser.getAttributeValue(VALUE);
					if (parser.getAttributeValue(SELECTED) != null) {
						list.index = list.options.size();
					}
					String text = parser.getText();
					text = text != null ? text.trim() : "";
					list.options.addElement(text);
					// An option without a value submits its text.
					list.values.addElement(value != null ? value : text);
				}
			} while (parser.next());
		}
		parent.addChild(list);
		page.addItem(list);
		if (form != null) {
			form.addField(list);
		}
	}

	/** A table: rows of cells, every row with at least as many cells as the first. */
	private void readTable(Container2 parent, QueryBuilder form) throws IOException {
		GridLayout table = new GridLayout(parent);
		String align = parser.getAttributeValue(ALIGN);
		// Anything but "center" or "right", including none, aligns left (0).
		table.alignment = "center".equals(align) ? 1 : "right".equals(align) ? 2 : 0;
		parent.addChild(table);
		if (parser.advance()) {
			do {
				if (parser.getIndex() == TR) {
					LayoutPass row = new LayoutPass(table);
					table.addChild(row);
					if (parser.advance()) {
						do {
							if (parser.getIndex() == TD) {
								readCell(row, parser.getAttributeValue(BGCOLOR), form, true);
							}
						} while (parser.next());
					}
				}
			} while (parser.next());
		}
		// The first row sets the column count. Shorter rows are padded with empty, uncoloured
		// cells; longer rows keep their extra cells.
		if (table.getChildCount() > 0) {
			int columns = ((LayoutPass) table.children.elementAt(0)).getChildCount();
			for (int i = 1; i < table.getChildCount(); i++) {
				LayoutPass row = (LayoutPass) table.children.elementAt(i);
				while (row.getChildCount() < columns) {
					readCell(row, null, form, false);
				}
			}
		}
	}

	/** A table cell; its content is read when content is true, else it is left empty. */
	private void readCell(LayoutPass row, String bgcolor, QueryBuilder form, boolean content) throws IOException {
		ColoredBox cell = new ColoredBox(row);
		row.addChild(cell);
		if (content) {
			readChildren(cell, form);
		}
		// The box fills itself in its colour; its content keeps the text colour it was made with.
		int fill = cell.bgColor;
		if (bgcolor != null) {
			try {
				// "#336699" and "336699" both give 0x336699; an unparsable colour keeps the box's
				// own.
				fill = Integer.parseInt(bgcolor.startsWith("#") ? bgcolor.substring(1) : bgcolor, 16);
			} catch (NumberFormatException e) {
			}
		}
		cell.setStyle(fill, cell.bgColor, cell.padding);
	}

	/** An address of the page taken relative to the page's own address. */
	private String resolve(String href) {
		// null stays null, so a missing href or src stays missing.
		if (href == null) {
			return null;
		}
		href = href.trim();
		String base = this.url;
		// An empty address or a fragment gives the page's own address.
		if (href.length() == 0 || href.startsWith("#")) {
			return base;
		}
		int colon = href.indexOf(':');
		int slash = href.indexOf('/');
		int query = href.indexOf('?');
		// A colon before any slash or '?' marks a scheme, as in "mailto:x"; in "a/b:c" it is part
		// of a path.
		if (colon > 0 && (slash < 0 || colon < slash) && (query < 0 || colon < query)) {
			// It names its own scheme.
			return href;
		}
		int schemeEnd = base.indexOf("://");
		if (href.startsWith("//")) {
			return base.substring(0, schemeEnd + 1) + href;
		}
		if (href.startsWith("/")) {
			int hostEnd = schemeEnd < 0 ? 0 : base.indexOf('/', schemeEnd + 3);
			return (hostEnd < 0 ? base : base.substring(0, hostEnd)) + href;
		}
		String path = base;
		if (path.indexOf('?') >= 0) {
			path = path.substring(0, path.indexOf('?'));
		}
		int last = path.lastIndexOf('/');
		if (last < 0 || (schemeEnd >= 0 && last < schemeEnd + 3)) {
			return path + "/" + href;
		}
		return path.substring(0, last + 1) + href;
	}

	/**
	 * Surrounding spaces are trimmed; null or a non-number gives otherwise.
	 */
	private static int toInt(String text, int otherwise) {
		if (text != null) {
			try {
				return Integer.parseInt(text.trim());
			} catch (NumberFormatException e) {
			}
		}
		return otherwise;
	}
}
