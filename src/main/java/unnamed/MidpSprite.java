package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * Wraps a MIDP sprite.
 */
public final class MidpSprite {

    /**
     * The wrapped sprite, handed out as is.
     */
    public final Sprite sprite;

    public MidpSprite(Sprite sprite) {
        this.sprite = sprite;
    }
}
