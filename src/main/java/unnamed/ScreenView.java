/*
 * Contract for a screen view that paints into a Graphics, lays itself out, handles input events
 * and manages Rect2 items and a CellBase model.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface ScreenView {

	String getTitle();

	void paint(Graphics buffer);

	void update();

	Paintable getMenu();

	void handleEvent(InputScreen event);

	CellBase getModel();

	int getWidth();

	int getHeight();

	void setState(int state);

	void hide();

	void addItem(Rect2 item);

	void removeItem(Rect2 item);

	void selectItem(Rect2 item);

	void focusItem(Rect2 item);

	void layout(int width, int height, int depth);

	void attachModel(CellBase model, int id);

}
