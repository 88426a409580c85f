/*
 * Interface-wide constants: a medium proportional font and shared commands whose labels are read
 * by string index from the LoadContext singleton.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;

public interface CommandSet
{
	// Predefined commands.
	public static final Font    defaultFont     = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	/**
	 * These are set up when the interface is first used, so LoadContext.getInstance() must already
	 * supply its commands and strings at that point.
	 */
	public static final Command defaultCommand  = LoadContext.getInstance().commands.defaultCommand;
	/**
	 * The ok and close commands have type BACK and the rest have type ITEM; the last argument sets
	 * their priority.
	 */
	public static final Command okCommand       = new Command(LoadContext.getInstance().getString(4), Command.BACK, 1);
	public static final Command cancelCommand   = new Command(LoadContext.getInstance().getString(9), Command.ITEM, 1);
	public static final Command selectCommand   = new Command(LoadContext.getInstance().getString(7), Command.ITEM, 1);
	public static final Command exitCommand     = new Command(LoadContext.getInstance().getString(8), Command.ITEM, 1);
	public static final Command helpCommand     = new Command(LoadContext.getInstance().getString(5), Command.ITEM, 2);
	public static final Command closeCommand    = new Command(LoadContext.getInstance().getString(2), Command.BACK, 3);
	public static final Command settingsCommand = new Command(LoadContext.getInstance().getString(3), Command.ITEM, 4);
	
}
