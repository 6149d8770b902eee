/*
 * Drives the dice MIDlet inside MicroEmulator's headless host: each test starts a fresh MIDlet,
 * waits for screens with shown and presses keys on them directly. open walks the menu to an item,
 * passes that item's intro TextPage and returns the dice screen behind it. Each roll leads to a
 * TextPage whose glyph codes assertAnswer compares with the expected record number. stop ends the
 * MIDlet with quit unless a test has already ended it.
 */
package ru.zennovia.dice;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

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
        Headless.main(new String[] { "--appclassloader", "system", "ru.zennovia.dice.midlMK" });
    }

    @After
    public void stop() {
        if (midlMK.instance != null) {
            midlMK.quit();
        }
    }

    /**
     * Polls up to 500 times 10 ms apart, about five seconds, and fails with the type's name if the
     * screen never becomes current.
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
    static MenuCanvas menu() throws InterruptedException {
        MenuCanvas menu = shown(MenuCanvas.class);
        // The wait ends once selectedImage is set or after 500 tries, and the menu is returned
        // either way.
        for (int i = 0; i < 500 && menu.selectedImage == null; i++) {
            Thread.sleep(10);
        }
        return menu;
    }

    /** A key skips the splash; the timer's own way to the menu has a test of its own. */
    static MenuCanvas afterSplash() throws InterruptedException {
        shown(SplashCanvas.class).keyPressed(Canvas.KEY_NUM1);
        return menu();
    }

    /** Opens the menu item's intro page and, with a key there, its dice screen. */
    static <T extends Displayable> T open(MenuCanvas menu, int item, Class<T> screen) throws InterruptedException {
        // The loop stops only when selectedIndex equals item, so item must be a valid menu index.
        while (menu.selectedIndex != item) {
            menu.keyPressed(Canvas.KEY_NUM8);
        }
        menu.keyPressed(Canvas.KEY_NUM5);
        shown(TextPage.class).keyPressed(Canvas.KEY_NUM1);
        return shown(screen);
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Canvas.sizeChanged, as the host calls it on a rotation. */
    static void resize(Canvas canvas, int w, int h) throws Exception {
        Method sizeChanged = Canvas.class.getDeclaredMethod("sizeChanged", int.class, int.class);
        sizeChanged.setAccessible(true);
        sizeChanged.invoke(canvas, w, h);
    }

    /** Glyph codes as the record files hold them. */
    static short[] codes(String text) {
        short[] out = new short[text.length()];
        for (int i = 0; i < out.length; i++) {
            char c = text.charAt(i);
            // Spaces become 1, characters below 0x400 drop by 31 and the rest by 948, so '1' (49)
            // becomes 18.
            out[i] = (short) (c == ' ' ? 1 : c < 0x400 ? c - 31 : c - 948);
        }
        return out;
    }

    static void assertAnswer(int record, TextPage page) throws Exception {
        assertArrayEquals(codes("Ответ " + record), (short[]) field(page, "charCodes"));
    }

    @Test
    public void splashGivesWayToMenuThatWraps() throws Exception {
        // No key is pressed first, so only the splash timer can bring up the menu.
        shown(SplashCanvas.class);
        MenuCanvas menu = menu();
        // From index 0, NUM2 wraps to 3, and NUM8 from 3 wraps back to 0.
        menu.keyPressed(Canvas.KEY_NUM2);
        assertEquals(3, menu.selectedIndex);
        menu.keyPressed(Canvas.KEY_NUM8);
        assertEquals(0, menu.selectedIndex);
    }

    @Test
    public void keyOnSplashStopsItsTimer() throws Exception {
        afterSplash().keyPressed(Canvas.KEY_NUM5);
        TextPage page = shown(TextPage.class);
        // The 2.1 s sleep gives a splash timer that was not stopped time to switch screens, and
        // the intro page must still be current after it.
        Thread.sleep(2100);
        assertSame(page, Display.getDisplay(midlMK.instance).getCurrent());
    }

    @Test
    public void windowIntoFutureReadsUnorderedPair() throws Exception {
        RollScreen roll = open(afterSplash(), 0, RollScreen.class);
        roll.keyPressed(Canvas.KEY_NUM1);
        TextPage page = shown(TextPage.class);
        // Records run over the unordered pairs by sum, then by the smaller die.
        int low = Math.min(roll.dice[0], roll.dice[1]), sum = roll.dice[0] + roll.dice[1], record = 0;
        for (int x = 0; x < 6; x++) {
            for (int y = x; y < 6; y++) {
                // record counts the pairs with x no more than y that come before the rolled pair.
                // With dice {2,3} (sum 5, low 2), nine pairs have sums 0 to 4, and (0,5) and (1,4)
                // share the sum with a smaller die, giving record 11.
                if (x + y < sum || x + y == sum && x < low) {
                    record++;
                }
            }
        }
        assertAnswer(record, page);
        page.keyPressed(Canvas.KEY_NUM1);
        assertNotNull(menu());
    }

    @Test
    public void loveReadingBySumAndRollsAgainAfterTen() throws Exception {
        TwoDiceCanvas dice = open(afterSplash(), 1, TwoDiceCanvas.class);
        dice.keyPressed(Canvas.KEY_NUM1);
        TextPage page = shown(TextPage.class);
        int sum = dice.values[0] + dice.values[1];
        assertAnswer(sum, page);
        page.keyPressed(Canvas.KEY_NUM1);
        // A sum other than 10 sends the page back to the menu, so the dice screen is reopened;
        // after a 10 the same screen is shown again.
        if (sum != 10) {
            dice = open(menu(), 1, TwoDiceCanvas.class);
        }
        dice.values = new int[] { 5, 5 };
        dice.state = 2;
        // Setting values to {5,5} and state to 2 before calling openResult directly gives the
        // reading for 10 without depending on a random roll.
        dice.openResult();
        page = shown(TextPage.class);
        assertAnswer(10, page);
        page.keyPressed(Canvas.KEY_NUM1);
        // After a 10, NUM1 on the page returns to the same dice screen with state and step back at
        // 0, and NUM1 there rolls again.
        assertSame(dice, shown(TwoDiceCanvas.class));
        assertEquals(0, dice.state);
        assertEquals(0, dice.step);
        dice.keyPressed(Canvas.KEY_NUM1);
        page = shown(TextPage.class);
        assertAnswer(dice.values[0] + dice.values[1], page);
    }

    @Test
    public void threeDiceReadBySum() throws Exception {
        DiceCanvas dice = open(afterSplash(), 2, DiceCanvas.class);
        dice.keyPressed(Canvas.KEY_NUM1);
        TextPage page = shown(TextPage.class);
        assertAnswer(dice.values[0] + dice.values[1] + dice.values[2], page);
        page.keyPressed(Canvas.KEY_NUM1);
        assertNotNull(menu());
    }

    @Test
    public void exitEndsMidlet() throws Exception {
        MenuCanvas menu = afterSplash();
        // NUM2 wraps from 0 to the last index 3, and selecting that item ends the MIDlet.
        menu.keyPressed(Canvas.KEY_NUM2);
        menu.keyPressed(Canvas.KEY_NUM5);
        assertNull(midlMK.instance);
    }

    @Test
    public void textPageScrollsWhileTextOverflows() throws Exception {
        MenuCanvas menu = afterSplash();
        // Two NUM2 presses go from 0 through 3 to 2, and NUM5 opens that item's intro page.
        menu.keyPressed(Canvas.KEY_NUM2);
        menu.keyPressed(Canvas.KEY_NUM2);
        menu.keyPressed(Canvas.KEY_NUM5);
        TextPage page = shown(TextPage.class);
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
        page.keyPressed(Canvas.KEY_NUM2);
        assertEquals(0, field(page, "pageIndex"));
        assertSame(page, Display.getDisplay(midlMK.instance).getCurrent());
    }

    @Test
    public void sizeChangeReachesDiceScreenWithNewSize() throws Exception {
        DiceCanvas dice = open(afterSplash(), 2, DiceCanvas.class);
        resize(dice, 200, 240);
        // onSizeChanged sizes the buffer from screenWidth and screenHeight, not from its arguments.
        assertEquals(200, midlMK.instance.buffer.getWidth());
        assertEquals(240, midlMK.instance.buffer.getHeight());
        // With the new width of 200, the expected offsetX is (200 - 176) / 2 = 12.
        assertEquals((200 - 176) / 2, dice.offsetX);
    }

    @Test
    public void sizeChangeRedrawsMenuAtNewCentre() throws Exception {
        MenuCanvas menu = afterSplash();
        // Waits for needsRedraw to clear, so the resize and the check run after the menu's first
        // paint.
        for (int i = 0; i < 500 && menu.needsRedraw; i++) {
            Thread.sleep(10);
        }
        resize(menu, 200, 240);
        menu.repaint();
        menu.serviceRepaints();
        int[] rgb = new int[2];
        // One getRGB call reads the adjacent pixels (187, 30) and (188, 30), with a scan length of
        // 2 matching the two-pixel row.
        midlMK.instance.buffer.getRGB(rgb, 0, 2, 187, 30, 2, 1);
        // The right end of item 0 (selected, menus.png) against the menu's fill, centred on the
        // new size.
        assertArrayEquals(new int[] { 0xFFFAC850, 0xFF00A290 }, rgb);
    }
}
