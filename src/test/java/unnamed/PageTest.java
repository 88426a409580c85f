package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

public class PageTest {
    static DisplayAccess phone;
    @BeforeClass
    public static void boot() throws Exception {
        Phone.startServer();
        Phone.start();
        phone = MIDletBridge.getMIDletAccess().getDisplayAccess();
        NavigationSettings game = BaseScreen.game;
        Phone.waitFor("idle", () -> game.messages.workerThread != null && game.messages.currentTask == null && game.messages.tasks.isEmpty());
        Layer l = BaseScreen.navigator.getActiveLayer(); if (l instanceof CommandScreen10) System.err.println("DIALOG " + ((CommandScreen10)l).title + "/" + ((CommandScreen10)l).text);
    }
    private static void settle() throws Exception {
        for (int i = 0; i < 2; i++) {
            CountDownLatch done = new CountDownLatch(1);
            phone.getDisplay().callSerially(done::countDown);
            assertTrue(done.await(10, TimeUnit.SECONDS));
        }
    }
    static void press(int ga) throws Exception {
        int k = KeyMapper.getInstance().getKeyCode(ga);
        phone.keyPressed(k); settle(); phone.keyReleased(k); settle();
    }
    static void dump(String s) {
        ScreenView p = LoadContext.getInstance().listener.getPage();
        Paintable m = p.getMenu();
        System.err.println(s + ": title=" + p.getTitle() + " menu=" + m + " name=" + (m==null?null:m.getName()) + (m instanceof BoxedGroup ? " label=" + ((BoxedGroup)m).label : "") + " screen=" + BaseScreen4.currentScreen + " current=" + Phone.current() + " layer=" + BaseScreen.navigator.getActiveLayer());
    }

    @Test
    public void explore() throws Exception {
        StartScreen start = (StartScreen) BaseScreen.navigator.screens[0];
        start.openSection((short) 5);
        Phone.waitFor("34", () -> BaseScreen4.currentScreen == 34);
        final LoadContext c = LoadContext.getInstance();
        Phone.waitFor("page", () -> c.listener.getPage() != null && !c.isLoading());
        settle();
        dump("start");
        System.err.println("active=" + KeyMapper.getActive());
        press(Canvas.DOWN); dump("down");
        press(Canvas.DOWN); dump("down");
        press(Canvas.FIRE); 
        Thread.sleep(1500); dump("fire");
    }
}
