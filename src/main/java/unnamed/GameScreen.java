/*
 * Base for screens that share the session and MIDlet; static helpers switch views through
 * navigator, and one static TickerThread is started by startTicker.
 */
package unnamed;

import wmmg.MIDletBoot;

public abstract class GameScreen extends BaseScreen implements IntPairPredicate {
	public NavState rootView;
	private MIDletBoot midlet;
	public static TickerThread ticker;

	public GameScreen() {
		this.rootView = game.session;
		this.midlet = game.midlet;
	}

	public final synchronized void stop() {
		this.onShutdown();
		this.midlet.setBacklight();
	}

	public abstract void onShutdown();

	/**
	 * Flips screen 2 to 20 and 20 to 2; any other current screen, or no session, leaves the view
	 * unchanged.
	 */
	public static void toggleMode() {
		if (game.session != null) {
			final int target;
			switch (BaseScreen4.getCurrentScreen()) {
			case 2: {
				target = 20;
				break;
			}
			case 20: {
				target = 2;
				break;
			}
			default: {
				return;
			}
			}
			navigator.switchTo(target, true);
		}
	}

	public static void resetMode() {
		game.state = 2;
		navigator.switchTo(2, true);
	}

	@Override
	public boolean test(final int keyCode, final int gameAction) {
		return this.handleSpecialKey(keyCode);
	}

	/**
	 * Key 35 with a session clears the ticker target, then toggles; ticker must already have been
	 * set by startTicker.
	 */
	public final boolean handleSpecialKey(final int keyCode) {
		if (game.session != null && keyCode == 35) {
			ticker.setTarget(null);
			toggleMode();
			return true;
		}
		return false;
	}

	public static void startTicker() {
		if (ticker == null) {
			ticker = new TickerThread();
			ticker.start();
		}
	}

	public void openView(final int id) {
		if (game.session != null) {
			// Opening view 2 also sets game.state to 2, or to 6 when Platform.isSupported() is
			// false.
			if (id == 2) {
				if (Platform.isSupported()) {
					game.state = 2;
				} else {
					game.state = 6;
				}
			}
			navigator.switchTo(id, true);
		}
	}
}
