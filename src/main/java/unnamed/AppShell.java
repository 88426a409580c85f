/*
 * Wraps the MIDlet to run the app's screens: the constructor binds the LCDUI display, sets up
 * commands with the dispatcher and starts the game ticker. onSwitch makes one of the inherited
 * screens current and pushes it and its top dialog layer to the display. openUrl, isValid and
 * sendRequest hand http, tel: and mailto: URLs to platformRequest. titleIdFor and messageIdFor map
 * screen ids to string-table ids, choosing by platform and game state.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;

import wmmg.MIDletBoot;

public abstract class AppShell extends BaseScreen4 {

	public MIDletBoot midlet;
	public Display display;


	/**
	 * The inherited strings table is used after super(b, a) has run, and midlet is assigned before
	 * Display.getDisplay reads it.
	 */
	public AppShell(MIDletBoot m, NodeBuilder b, Assets a) {
		super(b, a);
		commandBar.setCommands(null, null, null);
		this.midlet = m;
		display = Display.getDisplay(midlet);

		Commands.initCommands(strings);
		CommandDispatcher.getInstance().register(midlet, this);
		currentScreen = 0;
		GameScreen.startTicker();
	}

	/**
	 * @param sid 用来显示的屏幕编号
	 */
	public final void onSwitch(int sid) {
        // An sid outside screens throws ArrayIndexOutOfBoundsException, which is swallowed like
        // any other failure here; a null slot is skipped, so the current screen stays.
        try {
		BaseScreen ui;
		if ((ui = screens[sid]) != null) {
			activeIndex = sid;
			activeScreen = ui;
			pendingScreen = sid;
            ui.attach(display);
			// 切入屏幕之后立即应用到设备上
			Layer m;
			if ((m = getActiveLayer()) != null) {
				m.apply(display);
			}
		}
        } catch (Exception e) {
        }
	}

	/**
	 * The finally block makes notifyDestroyed run even when destroyApp throws.
	 */
	public final void finish() {
		try {
			midlet.destroyApp(false);
		} catch (Throwable t) {

		} finally {
			midlet.notifyDestroyed();
		}
	}

	public final boolean openUrl(final String url) {
		try {
			if ( url.startsWith( "http" ) ) {
				midlet.platformRequest( url );
			} else {
				StringBuffer rm = new StringBuffer();
				rm.append( "http://" ).append( url );
				midlet.platformRequest( rm.toString() );
			}
		} catch( Exception e ) {
			String title = strings.getString((short) 296);
			String content = strings.getString((short) 297);

			showMessage( NodeFactory.getInstance().create(
					title, content, AlertType2.INSTANCE, true ) );
			return false;
		}
		return true;
	}

	/**
	 * Dials the number: "12345" is sent as "tel:12345" and a value already starting with "tel:" is
	 * sent as is; any exception, including a null number, yields false.
	 */
	public final boolean isValid(final String number) {
		try {
			if ( number.startsWith( "tel:" ) ) {
				midlet.platformRequest( number );
			} else {
				midlet.platformRequest( new StringBuffer( "tel:" ).append( number ).toString() );
			}
		} catch( Exception ex ) {
			return false;
		}
		return true;
	}

	/**
	 * The address is always prefixed, so "a@b" becomes "mailto:a@b"; only
	 * ConnectionNotFoundException yields false, and other exceptions propagate to the caller.
	 */
	public final boolean sendRequest(final String address) {
		try {
			midlet.platformRequest( new StringBuffer( "mailto:" ).append( address ).toString() );
		} catch ( ConnectionNotFoundException ex ) {
			return false;
		}
		return true;
	}

	/**
	 * Returns -1 for unlisted ids; on Android several ids use a separate string, while ids such as
	 * 9, 14 and 35 use the same one on every platform.
	 */
	public final short titleIdFor( final int id ) {
		boolean android = Platform.isAndroid();

		switch ( id ) {
			case 0: {
				if ( android ) return 744;
				return 715;
			}
			case 1: {
				if ( android ) return 748;
				return 724;
			}
			// Off Android, 718 is chosen only when the game is active but not playing; active and
			// playing, or not active, both give 726.
			case 2:
			case 26: {
				if ( android ) return 750;
				final boolean active = GameState.isActiveState();
				final boolean playing = GameState.isPlaying();
				if ( active ) {
					if ( playing ) return 726;
					return 718;
				}
				return 726;
			}
			case 3: {
				if ( android ) return 745;
				return 717;
			}
			case 4: {
				if ( android ) return 751;
				return 727;
			}
			case 5: {
				if ( android ) return 749;
				return 725;
			}
			case 8: {
				if ( android ) return 746;
				return 722;
			}
			case 9: {
				return 721;
			}
			case 12: {
				if ( android ) return 747;
				return 723;
			}
			case 14: {
				return 532;
			}
			case 18: {
				return 716;
			}
			case 20: {
				return 719;
			}
			case 22: {
				return 718;
			}
			case 27: {
				return 476;
			}
			case 28: {
				return 720;
			}
			case 35: {
				return 652;
			}
			default: {
				return -1;
			}
		}
	}

	/**
	 * For ids 2 and 26: active and playing gives 465, active but not playing 358, inactive 218;
	 * other ids use the inherited mapping.
	 */
	public final short messageIdFor( final int id ) {
		switch ( id ) {
			case 2:
			case 26: {
				final boolean active = GameState.isActiveState();
				final boolean playing = GameState.isPlaying();
				if ( active ) {
					if ( playing ) return 465;
					return 358;
				}
				return 218;
			}
			default: {
				return super.messageIdFor(id);
			}
		}
	}

}
