package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartupTest {

    @Test
    public void bootsToTheMainMenuAndSurvivesPauseAndResume() throws Exception {
        MIDlet midlet = Phone.start();
        BaseScreen menu = BaseScreen.navigator.screens[0];
        assertTrue(menu instanceof StartScreen);
        assertNotNull(BaseScreen.game);
        assertNotNull(BaseScreen.resources);
        // the record stores are open
        String[] stores = RecordStore.listRecordStores();
        assertNotNull(stores);

        // pause, then resume on the settings screen: the program comes back where it was
        Phone.show(4);
        // getMethod finds only public methods. In MIDlet, pauseApp and startApp are protected, so
        // MIDletBoot must declare them public.
        midlet.getClass().getMethod("pauseApp").invoke(midlet);
        midlet.getClass().getMethod("startApp").invoke(midlet);
        assertEquals(4, BaseScreen4.currentScreen);

        // a resume with nothing on display shows the main menu through MIDletBoot's screen field
        Field screen = midlet.getClass().getDeclaredField("screen");
        screen.setAccessible(true);
        ((BaseScreen) screen.get(midlet)).switchTo(0, false);
        assertEquals(0, BaseScreen4.currentScreen);
        // The resume reused the same main menu object instead of building a new one.
        assertSame(menu, BaseScreen.navigator.screens[0]);

        // exit from the main menu ends the program: the phone's launcher is back
        StartScreen start = (StartScreen) menu;
        start.commandAction(start.exitCommand, null);
        // The exit is asynchronous, so the test waits until the emulator no longer runs
        // MIDletBoot.
        Phone.waitFor("the program to end", new Phone.Condition() {
            public boolean holds() {
                return !(MIDletBridge.getCurrentMIDlet() instanceof wmmg.MIDletBoot);
            }
        });
    }
}
