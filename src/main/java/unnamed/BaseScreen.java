package unnamed;

import javax.microedition.lcdui.Display;

/**
 * Base screen whose static fields are shared by every screen. init must run before navigate,
 * goToMenu or dismiss, because they dereference navigator.
 */
public abstract class BaseScreen extends UiComponent {

	/** 全局静态信息 */
	public static NavigationSettings game;
	public static StringTable2 resources;
	public static ByteStore storage;

	public static BaseScreen4 navigator;

	/** 屏幕自身的 id */
	public int screenId;
	
	public static boolean paused;

	public abstract boolean isAvailable();

	public boolean canGoBack() {
		return true;
	}

	/**
	 * 内容显示接口
	 */
	public void onShow() {}

	public void attach(Display display) {}

	/**
	 * The dialogs open over this screen; null when there are none.
	 */
	public Layer[] getLayers() {
		return navigator == null ? null : navigator.getLayers(this);
	}

	/**
	 * Asks the navigator to show screen id; the navigator itself does the switch.
	 */
	public void switchTo(int id, boolean remember) {
		navigator.switchTo(id, remember);
	}

	public void setScreenId(int screenId) {
		this.screenId = screenId;
	}

	/**
	 * 切入当前屏幕
	 */
	public void navigate() {
		navigator.switchTo(screenId, false);
	}

	public static void goToMenu() {
		// Screen id 29 is opened with the flag set to true, whereas navigate passes false.
		navigator.switchTo(29, true);
	}

	/**
	 * 只可以在当前活动屏幕触发
	 */
	public final void dismiss() {
		// 1. 屏幕必须被激活
		if (navigator.isActive(this)) {
			// 2. 把关闭请求转发给导航器
			navigator.goBack();
		}
	}

	/**
	 * Leaves this screen for the one it was opened from (its back target, screenId).
	 */
	public void goBack() {
		navigate();
	}

	/**
	 * Closes this screen when it is the one shown; see dismiss.
	 */
	public void close() {
		dismiss();
	}

	/**
	 * Shows the help dialog of the shown screen: its title and message texts (screen id 29).
	 */
	public void showHelp() {
		goToMenu();
	}

	/**
	 * Opens a dialog over this screen.
	 */
	public void showAlert(Layer layer) {
		navigator.showMessage(layer);
	}

	/**
	 * Puts this screen on display again, with its top dialog, when it is the one shown.
	 */
	public void refreshContent() {
		if (navigator.isActive(this)) {
			navigator.onSwitch(BaseScreen4.getCurrentScreen());
		}
	}

	/**
	 * Turns voice guidance on (mode 5, as the settings screen sets it) or off (mode 0).
	 */
	public static void setVoiceEnabled(boolean enabled) {
		game.setVoiceMode(enabled ? 5 : 0);
	}

	/** 初始化导航器静态配置 */
	public static void init(NavigationSettings info, StringTable2 st, ByteStore byteStore, BaseScreen4 navigator) {
		BaseScreen.game = info;
		BaseScreen.resources = st;
		BaseScreen.storage = byteStore;
		BaseScreen.navigator = navigator;
	}
}
