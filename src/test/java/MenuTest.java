/*
 * Drives the MIDlet through Phone from a wiped record store and checks the screens it reaches.
 * Screens are read through their public fields and, through the field helper, their private ones.
 * That helper is also used by RunTest and StoreTest.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Jobs 1 to 3 and 12: the start, the languages and the splash, the main menu and the help text.
 */
public class MenuTest {

    @Test
    public void startShowsTheLanguagesAndExitQuits() throws Exception {
        Phone.start(true);
        MenuScreen languages = (MenuScreen) Phone.current();
        assertArrayEquals(new String[]{"English", "Español", "Français", "Deutsch", "Italiano"}, languages.items);
        // SOFT_LEFT on the language list quits: the bridge then no longer reports
        // GameCanvas.midlet as the running MIDlet.
        Phone.press(Phone.SOFT_LEFT);
        assertNotSame(GameCanvas.midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void aLanguageShowsTheSplashThenTheMenuInThatLanguage() throws Exception {
        Phone.start(true);
        // Two steps down from English pick the third entry, Français; '#' then leaves the splash
        // at once, so the menu's texts are French.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT);
        assertSame(GameCanvas.instance, Phone.current());
        assertTrue(GameCanvas.instance.showSplash);
        Phone.press(Phone.KEY_POUND);
        MenuScreen menu = (MenuScreen) Phone.current();
        assertEquals("Démarrage", menu.items[1]);
        assertEquals("Aide", menu.items[5]);
    }

    @Test
    public void theSplashEndsByItselfAfterFourSeconds() throws Exception {
        Phone.start(true);
        Phone.press(Phone.SELECT);
        // Three seconds in, the splash is still up; waitFor allows up to fifteen more seconds for
        // the menu.
        Thread.sleep(3000);
        assertSame(GameCanvas.instance, Phone.current());
        Phone.waitFor("the main menu", () -> Phone.current() instanceof MenuScreen);
    }

    @Test
    public void theMainMenuSkipsWhatDoesNotApplyAndWraps() throws Exception {
        Phone.toMainMenu();
        MenuScreen menu = (MenuScreen) Phone.current();
        // Resume, Load, About and Quit are off before a first run.
        assertArrayEquals(new boolean[]{false, true, false, true, true, true, false, false}, menu.enabled);
        // Down from Start passes over Load to the scores.
        Phone.press(Phone.DOWN, Phone.SELECT);
        // A wiped phone's table holds zero scores, so its first line starts with "1. 000000".
        assertTrue(firstLine(Phone.current()).startsWith("1. 000000"));
        Phone.press(Phone.SOFT_LEFT);
        // Up from Start wraps past Quit and About to Help.
        Phone.press(Phone.UP, Phone.SELECT);
        assertTrue(firstLine(Phone.current()).startsWith("Hello!!!"));
        // The first SOFT_LEFT goes back from the help to the menu; the second quits from the menu
        // itself.
        Phone.press(Phone.SOFT_LEFT, Phone.SOFT_LEFT);
        assertNotSame(GameCanvas.midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void helpScrollsWithinItsTextAndGoesBack() throws Exception {
        Phone.toMainMenu();
        // Down from Start passes over Load to the scores, then two more rows reach Help.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT);
        MessageScreen help = (MessageScreen) Phone.current();
        ScrollTextScreen view = (ScrollTextScreen) field(help, "textView");
        Phone.press(Phone.UP);
        // UP at the top keeps the offset at 0; each DOWN moves it 21 pixels, so two give -42.
        assertEquals(0, field(view, "scroll"));
        Phone.press(Phone.DOWN, Phone.DOWN);
        assertEquals(-42, field(view, "scroll"));
        // Steps that would pass 70 pixels beyond the end are dropped.
        for (int i = 0; i < 40; i++) {
            Phone.press(Phone.DOWN);
        }
        // Forty more presses reach the end, where a further press leaves the offset as it was.
        int bottom = (Integer) field(view, "scroll");
        Phone.press(Phone.DOWN);
        assertEquals(bottom, field(view, "scroll"));
        assertTrue(bottom < -42 && -bottom <= view.getHeight() + 70);
        // A bar whose text fits is all indicator, from its top to its bottom row.
        Image bar = Image.createImage(10, 220);
        // The bar drawn at y 60 covers rows 60 through 159 of column 0, a hundred rows; row 160
        // keeps the white that a new mutable image starts with.
        TextUtil.drawProgressBar(bar.getGraphics(), 0, 60, 3, 100, 100, 0);
        int[] rgb = new int[220];
        bar.getRGB(rgb, 0, 1, 0, 0, 1, 220);
        assertEquals(0xEC7929, rgb[60] & 0xFFFFFF);
        assertEquals(0xEC7929, rgb[159] & 0xFFFFFF);
        assertEquals(0xFFFFFF, rgb[160] & 0xFFFFFF);
        Phone.press(Phone.SOFT_LEFT);
        assertTrue(Phone.current() instanceof MenuScreen);
    }

    /**
     * getDeclaredField finds only fields declared on the object's own class, not inherited ones,
     * and primitive values come back boxed.
     */
    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * First line of the scrolling view inside a text screen such as the scores or the help.
     */
    private static String firstLine(Object screen) throws Exception {
        return (String) ((ScrollTextScreen) field(screen, "textView")).lines.elementAt(0);
    }
}
