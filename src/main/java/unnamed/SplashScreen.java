/*
 * Splash screen base that holds the boot loader and a shared progress text. setProgress rewrites
 * the text while holding a lock on the buffer and then asks the subclass to repaint;
 * getProgressText reads the text under the same lock.
 */
package unnamed;

import wmmg.MIDletBoot;

public abstract class SplashScreen extends BaseScreen {

    public String splashImage = "splash.png";
    private MIDletBoot loader;
    private StringBuffer progressText;

    public SplashScreen(MIDletBoot bootLoader) {
        this.loader = bootLoader;
        this.progressText = new StringBuffer(20);
    }

    public final void exit() {
        loader.quit();
    }

    public abstract void showMessage(String text, boolean replaceExisting);

    public void setProgress(int percent) {
        // At 100 percent the previous text is kept, but the repaint still happens.
        if (percent != 100) {
            synchronized (this.progressText) {
                this.progressText.setLength(0);
                this.progressText.append("Loading...");
                this.progressText.append("(");
                this.progressText.append(percent);
                this.progressText.append("%)");
            }
        }
        repaintProgress();
    }

    /**
     * The progress text last set, e.g. "Loading...(40%)"; empty before the first setProgress.
     */
    public final String getProgressText() {
        synchronized (this.progressText) {
            return this.progressText.toString();
        }
    }

    public abstract void repaintProgress();
}
