/*
 * Drives the menu MIDlet inside MicroEmulator's headless host: start launches a fresh MIDlet for
 * each test, shown polls until the wanted screen is current, and the tests press keys on those
 * screens directly. Helpers read private fields and the shared off-screen buffer through
 * midlMK.instance. Every check therefore needs the MIDlet launched in start to be still running.
 */
package ru.zennovia.menu;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless host and plays each job through the screens' own
 * keyPressed.
 */
public class MidletTest {

    @Before
    public void start() {
        // The tests read midlMK.instance directly, which relies on the MIDlet class being loaded
        // through the system class loader named here.
        Headless.main(new String[] { "--appclassloader", "system", "ru.zennovia.menu.midlMK" });
    }

    @After
    public void stop() {
        if (midlMK.instance != null) {
            midlMK.shutdown();
        }
    }

    /**
     * Polls up to 500 times 10 ms apart, about five seconds, so the emulator's threads can switch
     * screens; a screen that never appears fails the test with its type's name.
     */
    static <T extends Displayable> T shown(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            Displayable d = Display.getDisplay(midlMK.instance).getCurrent();
            if (type.isInstance(d)) {
                return type.cast(d);
            }
            Thread.sleep(10);
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    /** The menu once painted: paint reloads the images that FIRE dropped. */
    static MainMenu menu() throws InterruptedException {
        MainMenu menu = shown(MainMenu.class);
        // The wait ends once backImage is set or after 500 tries, and the menu is returned either
        // way.
        for (int i = 0; i < 500 && menu.backImage == null; i++) {
            Thread.sleep(10);
        }
        return menu;
    }

    /** A key skips the splash; the timer's own way to the menu has a test of its own. */
    static MainMenu afterSplash() throws InterruptedException {
        shown(SplashScreen.class).keyPressed(Canvas.KEY_NUM1);
        return menu();
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Canvas.sizeChanged, as the host calls it on a rotation or when a canvas is shown again after
     * one.
     */
    static void resize(Canvas canvas, int w, int h) throws Exception {
        // sizeChanged is protected, so it is looked up on Canvas and made accessible before being
        // invoked on the given canvas.
        Method sizeChanged = Canvas.class.getDeclaredMethod("sizeChanged", int.class, int.class);
        sizeChanged.setAccessible(true);
        sizeChanged.invoke(canvas, w, h);
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        midlMK.instance.buffer.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    /** Glyph codes as the record files hold them. */
    static short[] codes(String text) {
        short[] out = new short[text.length()];
        for (int i = 0; i < out.length; i++) {
            char c = text.charAt(i);
            // Spaces become 1, characters below 0x400 drop by 31 and the rest by 948, so '6' (54)
            // becomes 23 and 'т' (1090) becomes 142.
            out[i] = (short) (c == ' ' ? 1 : c < 0x400 ? c - 31 : c - 948);
        }
        return out;
    }

    @Test
    public void splashGivesWayToMenu() throws Exception {
        // No key is pressed, so only the splash's own timer can bring up the menu within the wait.
        shown(SplashScreen.class);
        assertNotNull(menu());
    }

    @Test
    public void keyOnSplashStopsItsTimer() throws Exception {
        afterSplash().keyPressed(Canvas.KEY_NUM5);
        GameScreen game = shown(GameScreen.class);
        // The 2.1 s sleep gives a splash timer that was not stopped time to switch screens, and
        // the game must still be current after it.
        Thread.sleep(2100);
        assertSame(game, Display.getDisplay(midlMK.instance).getCurrent());
    }

    @Test
    public void menuSelectionWraps() throws Exception {
        MainMenu menu = afterSplash();
        // From index 0, NUM2 wraps to 2, and NUM8 from 2 wraps back to 0.
        menu.keyPressed(Canvas.KEY_NUM2);
        assertEquals(2, menu.selected);
        menu.keyPressed(Canvas.KEY_NUM8);
        assertEquals(0, menu.selected);
    }

    @Test
    public void coinCastingShowsReadingOfSixRounds() throws Exception {
        afterSplash().keyPressed(Canvas.KEY_NUM5);
        GameScreen game = shown(GameScreen.class);
        for (int round = 0; round < 6; round++) {
            game.keyPressed(Canvas.KEY_NUM1);
            // After each NUM1, the wait lasts until the loop has started and the state is neither
            // STATE_RUN nor STATE_NEXT.
            for (int i = 0; i < 500 && !(game.loop.started && game.state != GameScreen.STATE_RUN
                    && game.state != GameScreen.STATE_NEXT); i++) {
                Thread.sleep(10);
            }
        }
        assertEquals(GameScreen.STATE_WIN, game.state);
        int level = 0;
        // results is read as a binary number with results[0] as the lowest digit: {1,0,1,0,0,0}
        // gives running values 0,0,0,1,2,5, so level 5; with every result 0 or 1 the level runs
        // from 0 to 63.
        for (int i = 5; i >= 0; i--) {
            level = level * 2 + game.results[i];
        }
        TextPageScreen page = shown(TextPageScreen.class);
        assertArrayEquals(codes("Ответ " + level), (short[]) field(page, "charCodes"));
        page.keyPressed(Canvas.KEY_NUM1);
        assertNotNull(menu());
    }

    @Test
    public void helpScrollsWhileTextOverflows() throws Exception {
        MainMenu menu = afterSplash();
        menu.keyPressed(Canvas.KEY_NUM8);
        menu.keyPressed(Canvas.KEY_NUM5);
        TextPageScreen page = shown(TextPageScreen.class);
        int lines = 0;
        // While atEnd holds, each NUM8 advances pageIndex by exactly one, and the cap of 100 ends
        // the loop if atEnd never clears.
        while (page.atEnd && lines < 100) {
            page.keyPressed(Canvas.KEY_NUM8);
            assertEquals(++lines, field(page, "pageIndex"));
        }
        assertTrue(lines > 0);
        page.keyPressed(Canvas.KEY_NUM8);
        assertEquals(lines, field(page, "pageIndex"));
        for (int i = lines - 1; i >= 0; i--) {
            page.keyPressed(Canvas.KEY_NUM2);
            assertEquals(i, field(page, "pageIndex"));
        }
        // At pageIndex 0, NUM2 neither goes below 0 nor leaves the page; only NUM5 then returns to
        // the menu.
        page.keyPressed(Canvas.KEY_NUM2);
        assertEquals(0, field(page, "pageIndex"));
        assertSame(page, Display.getDisplay(midlMK.instance).getCurrent());
        page.keyPressed(Canvas.KEY_NUM5);
        assertNotNull(menu());
    }

    @Test
    public void exitEndsMidlet() throws Exception {
        MainMenu menu = afterSplash();
        // NUM2 wraps from 0 to index 2, and selecting that item ends the MIDlet.
        menu.keyPressed(Canvas.KEY_NUM2);
        menu.keyPressed(Canvas.KEY_NUM5);
        assertNull(midlMK.instance);
    }

    @Test
    public void keyAsRoundTurnsToTouchDoesNotFreeze() throws Exception {
        afterSplash().keyPressed(Canvas.KEY_NUM5);
        GameScreen game = shown(GameScreen.class);
        game.keyPressed(Canvas.KEY_NUM1);
        for (int i = 0; i < 500 && game.state != GameScreen.STATE_NEXT; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
        // The key lands on the event thread just as the loop thread turns the round back to
        // STATE_TOUCH and waits for that thread to paint it.
        CountDownLatch done = new CountDownLatch(1);
        // The block runs on the event thread and spins there for up to two seconds waiting for
        // STATE_TOUCH before pressing NUM1; if that press stalls the event thread, done is never
        // counted down and await fails after three seconds.
        Display.getDisplay(midlMK.instance).callSerially(() -> {
            try {
                for (int i = 0; i < 200 && game.state != GameScreen.STATE_TOUCH; i++) {
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {
                return;
            }
            game.keyPressed(Canvas.KEY_NUM1);
            done.countDown();
        });
        assertTrue(done.await(3, TimeUnit.SECONDS));
    }

    @Test
    public void sizeChangeRebuildsSharedBufferAndRedrawsMenu() throws Exception {
        MainMenu menu = afterSplash();
        // Waits for needsRedraw to clear, so the resize and the pixel check run after the menu's
        // first paint.
        for (int i = 0; i < 500 && menu.needsRedraw; i++) {
            Thread.sleep(10);
        }
        resize(menu, 200, 240);
        assertEquals(200, midlMK.instance.buffer.getWidth());
        assertEquals(240, midlMK.instance.buffer.getHeight());
        menu.repaint();
        menu.serviceRepaints();
        // The bottom-right corner of menuback.png, centred on the new size.
        assertEquals(0xFF1E5A50, pixel(187, 229));
    }

    @Test
    public void menuResizedWhileHelpIsShownRedrawsOnReturn() throws Exception {
        MainMenu menu = afterSplash();
        menu.keyPressed(Canvas.KEY_NUM8);
        menu.serviceRepaints();
        menu.keyPressed(Canvas.KEY_NUM5);
        TextPageScreen page = shown(TextPageScreen.class);
        // FIRE dropped the menu's images; the host hands the new size on before the next paint.
        resize(menu, 200, 240);
        page.keyPressed(Canvas.KEY_NUM5);
        // menu waits for the reloaded images and serviceRepaints finishes the paint, so the pixel
        // shows the menu drawn at 200 by 240.
        menu().serviceRepaints();
        assertEquals(0xFF1E5A50, pixel(187, 229));
    }
}
