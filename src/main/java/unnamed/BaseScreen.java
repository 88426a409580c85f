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

	/** 初始化导航器静态配置 */
	public static void init(NavigationSettings info, StringTable2 st, ByteStore byteStore, BaseScreen4 navigator) {
		BaseScreen.game = info;
		BaseScreen.resources = st;
		BaseScreen.storage = byteStore;
		BaseScreen.navigator = navigator;
	}
}
