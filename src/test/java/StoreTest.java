/*
 * Checks what the MIDlet keeps in its record stores: the score table with its initials, the
 * options, and the run saved when the host pauses or ends it. Stores survive Phone.start(false),
 * which quits and restarts the MIDlet, so several tests write in one start and read in the next;
 * start(true) wipes them first.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Jobs 8 to 11 and 14: initials, the score table, the options, Load, and the host's pause and exit.
 */
public class StoreTest {

    @Test
    public void emptyInitialsAreRefusedAndTheTableShowsTheEnteredOnes() throws Exception {
        Phone.start(true);
        // On a wiped phone 1234 tops the table, so quitting asks for initials.
        quitWithScore(1234);
        TextBox box = (TextBox) Phone.current();
        // An empty box is refused: SOFT_LEFT leaves it on screen.
        Phone.press(Phone.SOFT_LEFT);
        assertTrue(Phone.current() instanceof TextBox);
        box.setString("JD");
        Phone.press(Phone.SOFT_LEFT);
        String first = line(0);
        assertTrue(first, first.startsWith("1. 001234") && first.trim().endsWith("JD"));
    }

    @Test
    public void aNewScoreTakesItsPlaceAmongTheTopFiveAcrossRestarts() throws Exception {
        Phone.start(true);
        // Five six-digit scores, and their initials written with writeUTF as record 3 of the
        // initials store.
        Phone.storeScores("005000004000003000002000001000");
        ByteArrayOutputStream names = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(names);
        for (String name : new String[]{" AAA", " BBB", " CCC", " DDD", " EEE"}) {
            out.writeUTF(name);
        }
        RecordStoreHelper.saveRecord("initials", 3, names.toByteArray());
        Phone.start(false);
        // 2500 falls between 3000 and 2000, so it ranks fourth and 1000 drops out of the five.
        quitWithScore(2500);
        ((TextBox) Phone.current()).setString("NEW");
        Phone.press(Phone.SOFT_LEFT);
        Phone.start(false);
        // English, the splash, then down from Start to the scores.
        Phone.press(Phone.SELECT, Phone.SELECT, Phone.DOWN, Phone.SELECT);
        String[] expected = {"1. 005000 AAA", "2. 004000 BBB", "3. 003000 CCC", "4. 002500 NEW", "5. 002000 DDD"};
        for (int i = 0; i < 5; i++) {
            // Fields are split on runs of spaces; word 2 is left out of the comparison.
            String[] words = line(i).trim().split(" +");
            assertEquals(expected[i], words[0] + " " + words[1] + " " + words[3]);
        }
    }

    @Test
    public void optionsChangeRowByRowAndAreKeptAcrossRestarts() throws Exception {
        Phone.start(true);
        Phone.press(Phone.SELECT, Phone.SELECT, Phone.DOWN, Phone.DOWN, Phone.SELECT);
        // Sound runs over off, sfx and music, and wraps both ways.
        Phone.press(Phone.RIGHT, Phone.RIGHT);
        // Two steps right from the starting value end on 0, off.
        assertEquals(0, Rebels.options[0]);
        // LEFT from off wraps back to 2, music.
        Phone.press(Phone.LEFT);
        // Each DOWN goes to the next row, which the following key changes: rows 1, 2 and 3 end at
        // 1.
        Phone.press(Phone.DOWN, Phone.RIGHT, Phone.DOWN, Phone.LEFT, Phone.DOWN, Phone.RIGHT);
        assertArrayEquals(new int[]{2, 1, 1, 1}, new int[]{Rebels.options[0], Rebels.options[1], Rebels.options[2], Rebels.options[3]});
        assertEquals("Sound: music", ((MenuScreen) Phone.current()).items[0]);
        Phone.press(Phone.SELECT, Phone.SOFT_LEFT);
        // After SELECT and SOFT_LEFT leave the options, a restart without wiping finds the same
        // values.
        Phone.start(false);
        assertArrayEquals(new int[]{2, 1, 1, 1}, new int[]{Rebels.options[0], Rebels.options[1], Rebels.options[2], Rebels.options[3]});
        // In play, '#' turns sfx off and on, and leaves music alone.
        Phone.press(Phone.SELECT, Phone.SELECT);
        Phone.newGame();
        // While music plays, '#' leaves option 0 at 2; with effects it toggles between 1 and 0.
        Phone.press(Phone.KEY_POUND);
        assertEquals(2, Rebels.options[0]);
        Rebels.options[0] = 1;
        Phone.press(Phone.KEY_POUND);
        assertEquals(0, Rebels.options[0]);
        Phone.press(Phone.KEY_POUND);
        assertEquals(1, Rebels.options[0]);
        // The difficulty is set outside a run only.
        Phone.pause();
        // Opened from the in-game menu, the options screen has its fourth row, option 3, off.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT);
        assertArrayEquals(new boolean[]{true, true, true, false}, ((MenuScreen) Phone.current()).enabled);
    }

    @Test
    public void loadContinuesTheRunSavedOnExit() throws Exception {
        Phone.pausedRun();
        GameCanvas.instance.stage = 3;
        GameCanvas.instance.round = 2;
        GameCanvas.instance.score = 4321;
        GameCanvas.instance.lives = 2;
        // start(false) ends the paused run, so its exit keeps stage 3, round 2, score 4321 and two
        // lives, and the restarted main menu enables Load.
        Phone.start(false);
        Phone.press(Phone.SELECT, Phone.SELECT);
        assertTrue(((MenuScreen) Phone.current()).enabled[2]);
        // Down from Start now stops at Load instead of passing over it.
        Phone.press(Phone.DOWN, Phone.SELECT);
        Phone.waitFor("the loaded run", () -> GameCanvas.instance.level != null);
        assertEquals(3, GameCanvas.instance.stage);
        assertEquals(2, GameCanvas.instance.round);
        assertEquals(2, GameCanvas.instance.lives);
        // The loop runs before the check, so the score may have grown since loading.
        assertTrue(GameCanvas.instance.score >= 4321);
    }

    @Test
    public void theHostsPauseSavesTheOptionsAndItsExitTheRun() throws Exception {
        Phone.toMainMenu();
        Phone.newGame();
        Rebels.options[1] = 1;
        GameCanvas.instance.score = 777;
        // The host's pause writes record 2 of the options store, with option 1 at index 1 and the
        // score at index 6.
        MIDletBridge.getMIDletAccess().pauseApp();
        int[] stored = storedOptions();
        assertEquals(1, stored[1]);
        assertEquals(777, stored[6]);
        Phone.pause();
        GameCanvas.instance.stage = 4;
        GameCanvas.instance.lives = 1;
        // The host's exit writes it again, now with stage 4 at index 4 and one life at index 7.
        MIDletBridge.getMIDletAccess().destroyApp(true);
        stored = storedOptions();
        assertEquals(4, stored[4]);
        assertEquals(1, stored[7]);
    }

    /**
     * From a new start: English, a run, then Quit from the in-game menu with the given score.
     */
    private static void quitWithScore(int score) throws Exception {
        Phone.press(Phone.SELECT, Phone.SELECT);
        Phone.newGame();
        Phone.pause();
        GameCanvas.instance.score = score;
        // Up from Resume wraps to Quit.
        Phone.press(Phone.UP, Phone.SELECT);
    }

    private static String line(int index) throws Exception {
        ScrollTextScreen view = (ScrollTextScreen) MenuTest.field(Phone.current(), "textView");
        return (String) view.lines.elementAt(index);
    }

    private static int[] storedOptions() throws Exception {
        // Record 2 of the options store read as nine ints, in the order they were written.
        DataInputStream in = RecordStoreHelper.openInputStream("options", 2);
        int[] stored = new int[9];
        for (int i = 0; i < stored.length; i++) {
            stored[i] = in.readInt();
        }
        return stored;
    }
}
