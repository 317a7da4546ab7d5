import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Enumeration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: runs the MIDlet in MicroEmulator's headless host, with the device profile that the
 * start command uses, and presses keys on that device as the emulator window does.
 */
final class Phone {
    static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, SELECT = -20, SOFT_LEFT = -21, SOFT_RIGHT = -22;
    static final int KEY_0 = 48, KEY_POUND = 35;

    /**
     * Quits the running MIDlet and starts it again, as a phone does: the statics that a new VM
     * would have afresh are set back first. wipe drops the record stores, as on a new phone.
     */
    static void start(boolean wipe) throws Exception {
        if (GameCanvas.midlet != null && MIDletBridge.getCurrentMIDlet() == GameCanvas.midlet) {
            MIDletBridge.getMIDletAccess().destroyApp(true);
        }
        if (wipe) {
            deleteAll(new File(System.getProperty("user.home"), ".microemulator"));
        }
        System.arraycopy(new int[]{1, 0, 0, 0, 1, 1, 0, 3, 0}, 0, Rebels.saved, 0, 9);
        Strings.language = 0;
        GameCanvas.empKeyMask = GameCanvas.bufferedPressedKeys = 0;
        Headless.main(new String[]{"--rms", "file", "--device", System.getProperty("device"), "--appclassloader", "system", "Rebels"});
        settle();
    }

    /**
     * Starts on a new phone, picks English and leaves the splash for the main menu.
     */
    static void toMainMenu() throws Exception {
        start(true);
        press(SELECT, SELECT);
    }

    /**
     * From the main menu before a run: Start, then the first ship.
     */
    static void newGame() throws Exception {
        press(SELECT, SELECT);
        waitFor("the game loop", () -> GameCanvas.instance.level != null && GameCanvas.instance.level.ticks > 2);
    }

    /**
     * A new phone, English, a run of the first ship, then the in-game menu with the loop stopped.
     */
    static GameCanvas pausedRun() throws Exception {
        toMainMenu();
        newGame();
        pause();
        return GameCanvas.instance;
    }

    /**
     * A paused run as above, with the time bar full and the boss come.
     */
    static GameCanvas pausedBossFight() throws Exception {
        Level level = pausedRun().level;
        level.elapsed = level.duration;
        press(SELECT);
        waitFor("the boss", () -> level.boss != null);
        pause();
        return GameCanvas.instance;
    }

    /**
     * Opens the in-game menu and waits for the game loop to stop, so a test may set up the round.
     */
    static void pause() throws Exception {
        Thread loop = GameCanvas.instance.gameThread;
        press(SOFT_RIGHT);
        loop.join(2000);
    }

    /**
     * Puts a score table, five six-digit scores, in the MIDlet's record store "Rebels".
     */
    static void storeScores(String table) throws Exception {
        RecordStore store = RecordStore.openRecordStore("Rebels", true);
        store.addRecord(table.getBytes(), 0, table.length());
        store.closeRecordStore();
    }

    static void press(int... keyCodes) throws Exception {
        for (int code : keyCodes) {
            hold(code);
            release(code);
        }
    }

    static void hold(int keyCode) throws Exception {
        ((J2SEInputMethod) DeviceFactory.getDevice().getInputMethod()).buttonPressed(button(keyCode), '\0');
        settle();
    }

    static void release(int keyCode) throws Exception {
        ((J2SEInputMethod) DeviceFactory.getDevice().getInputMethod()).buttonReleased(button(keyCode), '\0');
        settle();
    }

    static Displayable current() {
        return GameCanvas.display.getCurrent();
    }

    static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        settle();
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Waits until the host has handled the events queued so far, and those that they queue.
     */
    private static void settle() throws Exception {
        for (int round = 0; round < 3; round++) {
            CountDownLatch done = new CountDownLatch(1);
            GameCanvas.display.callSerially(done::countDown);
            for (int wait = 0; !done.await(100, TimeUnit.MILLISECONDS); wait++) {
                // Once the MIDlet has quit, its events are not handled any more.
                if (MIDletBridge.getCurrentMIDlet() != GameCanvas.midlet) {
                    return;
                }
                assertTrue("the host is busy", wait < 50);
            }
        }
    }

    private static J2SEButton button(int keyCode) {
        for (Enumeration e = DeviceFactory.getDevice().getButtons().elements(); e.hasMoreElements(); ) {
            J2SEButton button = (J2SEButton) e.nextElement();
            if (button.getKeyCode() == keyCode) {
                return button;
            }
        }
        throw new IllegalArgumentException("no button sends " + keyCode);
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
