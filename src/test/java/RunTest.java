/*
 * Plays runs through Phone with real key presses, stopping the game loop with Phone.pause whenever
 * a test must change the canvas, ship or level. SELECT then resumes, so the loop acts on the
 * changed state. Results are read from public fields, from private ones through MenuTest.field,
 * and from the canvas's private back buffer through pixel. Checks wait through Phone.waitFor,
 * since the loop runs on its own thread and its timing varies.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Player;

import org.junit.Test;

/**
 * Jobs 4 to 7 and 13: a new game, the round, death and game over, the in-game menu and the sound.
 */
public class RunTest {

    @Test
    public void newGameTakesTheShipUnderTheFrame() throws Exception {
        Phone.toMainMenu();
        // Start opens the ship choice; each DOWN moves the frame, whose position the test reads
        // from Rebels.saved[8].
        Phone.press(Phone.SELECT);
        Phone.press(Phone.DOWN);
        Phone.waitFor("the frame on the second ship", () -> Rebels.saved[8] == 1);
        // SOFT_LEFT backs out of the choice to the main menu with its eight entries.
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(8, ((MenuScreen) Phone.current()).items.length);
        Phone.press(Phone.SELECT, Phone.DOWN, Phone.DOWN);
        Phone.waitFor("the frame on the third ship", () -> Rebels.saved[8] == 2);
        // SELECT starts with the framed ship: shipType 2 matches saved[8] at 2, and the run begins
        // at stage 1 with three lives.
        Phone.press(Phone.SELECT);
        Phone.waitFor("the game loop", () -> GameCanvas.instance.level != null);
        assertSame(GameCanvas.instance, Phone.current());
        assertEquals(2, Ship.shipType);
        assertEquals(1, GameCanvas.instance.stage);
        assertEquals(3, GameCanvas.instance.lives);
    }

    @Test
    public void aRoundMovesShootsAndSendsWaves() throws Exception {
        Phone.toMainMenu();
        Phone.newGame();
        GameCanvas game = GameCanvas.instance;
        Level level = game.level;
        int x = game.ship.posX;
        // Holding LEFT rather than pressing it keeps the ship moving until it is more than 20
        // pixels left of where it began.
        Phone.hold(Phone.LEFT);
        Phone.waitFor("the ship to go left", () -> game.ship.posX < x - 20);
        Phone.release(Phone.LEFT);
        // No fire key was pressed, so these shots come from the default firing setting.
        Phone.waitFor("the player's shots", () -> firing(level, false));
        Phone.waitFor("a wave", () -> level.spawner.items.size() > 0);
        Enemy enemy = (Enemy) level.spawner.items.elementAt(0);
        int ex = enemy.posX, ey = enemy.posY;
        Phone.waitFor("the enemy to move", () -> enemy.posX != ex || enemy.posY != ey);
        Phone.waitFor("enemy shots", () -> firing(level, true));
        // White pixels near both edges of the back buffer, at two heights, show the flakes are
        // drawn across the play area.
        Phone.waitFor("the flake layer at both sides", () -> pixel(1, 100) == 0xFFFFFF && pixel(1, 60) == 0xFFFFFF && pixel(GameCanvas.displayWidth - 2, 100) == 0xFFFFFF);
        Phone.press(Phone.KEY_0);
        // Key 0 sets off the EMP; its cooldown is then above 200.
        Phone.waitFor("the EMP", () -> game.ship.chargeCooldown > 200);
        assertTrue(game.score > 0 && level.elapsed > 0);
    }

    @Test
    public void withoutAutoFireOnlyTheFireKeyShoots() throws Exception {
        Phone.toMainMenu();
        // Option 2 is set between the menu and the run, so the run starts with it; half a second
        // then passes without a shot of the player's.
        Rebels.options[2] = 1;
        Phone.newGame();
        Level level = GameCanvas.instance.level;
        Thread.sleep(500);
        assertFalse(firing(level, false));
        Phone.press(Phone.SELECT);
        Phone.waitFor("the player's shots", () -> firing(level, false));
    }

    @Test
    public void theHudShowsScoreLivesHealthAndTheEmpIcon() throws Exception {
        Phone.pausedRun();
        Ship ship = GameCanvas.instance.ship;
        // A long shield keeps the health at 80 while the HUD is sampled.
        ship.shieldTimer = 1000;
        ship.health = 80;
        Phone.press(Phone.SELECT);
        // SELECT resumes from the in-game menu; the bar pixel at 20,206 is green for health 80 and
        // the icon pixel at 4,203 is magenta while the EMP is ready.
        Phone.waitFor("a green health bar and the EMP icon", () -> pixel(20, 206) == 0x00FF00 && pixel(4, 203) == 0xFF00FF);
        // The strip ends with the three lives and the score's last digit.
        assertEquals(0x00FF00, pixel(114, 204));
        assertEquals(0xFFFFFF, pixel(170, 207));
        Phone.pause();
        ship.health = 25;
        // Health 25 turns the bar red, a cooldown of 100 hides the icon, and with two lives the
        // third life's pixel turns grey.
        ship.chargeCooldown = 100;
        GameCanvas.instance.lives = 2;
        Phone.press(Phone.SELECT);
        Phone.waitFor("a red health bar without the EMP icon", () -> pixel(20, 206) == 0xFF0000 && pixel(4, 203) == 0);
        assertEquals(0x555555, pixel(114, 204));
    }

    @Test
    public void theBossComesWithAFullTimeBarAndItsFallBringsTheNextStage() throws Exception {
        GameCanvas game = Phone.pausedRun();
        Level level = game.level;
        // Three ticks short of a full bar, the boss comes almost at once after the resume.
        level.elapsed = level.duration - 3;
        Phone.press(Phone.SELECT);
        Phone.waitFor("the boss", () -> level.boss != null);
        Phone.pause();
        // Zero energy fells the boss; the shield keeps the ship from dying before that.
        level.boss.energy = 0;
        game.ship.shieldTimer = 1000;
        game.ship.health = 50;
        game.stage = 4;
        game.lives = 2;
        int score = game.score;
        Phone.press(Phone.SELECT);
        Phone.waitFor("the next stage", () -> game.level != level);
        assertEquals(5, game.stage);
        // Health went in at 50 and comes out 83 in stage 5; lives go from 2 to 3; the score must
        // gain at least 500 + 5 * 150 = 1250.
        assertEquals(83, game.ship.health);
        // Every fifth stage gives back a life lost before.
        assertEquals(3, game.lives);
        assertTrue(game.score >= score + 500 + 5 * 150);
    }

    @Test
    public void afterItsLastEscortWaveTheBossFiresItsBeam() throws Exception {
        GameCanvas game = Phone.pausedBossFight();
        Level level = game.level;
        // One escort wave left, and a clear screen for it.
        Field ammo = Enemy2.class.getDeclaredField("ammo");
        ammo.setAccessible(true);
        // With one escort wave left and the screen cleared, the boss can send its last wave at
        // once.
        ammo.setInt(level.boss, 1);
        level.spawner.items.removeAllElements();
        // A shield of 100000 ticks keeps the ship alive until the beam shows.
        game.ship.shieldTimer = 100000;
        Phone.press(Phone.SELECT);
        Phone.waitFor("the last escort wave", () -> ammo.getInt(level.boss) == 0);
        // When ammo reaches 0 the wave is already queued in the spawner.
        assertTrue(level.spawner.remaining > 0);
        // beamY leaves -1 once the beam is out.
        Phone.waitFor("the beam", () -> (Integer) MenuTest.field(level.boss, "beamY") != -1);
    }

    @Test
    public void aDeathRetriesTheRoundWithTwoGunsLess() throws Exception {
        GameCanvas game = Phone.pausedRun();
        Level level = game.level;
        // Round 3 drops to 1 on the retry, the two guns less of the test's name.
        game.round = 3;
        // Health 0 makes the ship explode on the first tick after the resume, costing one of the
        // three lives.
        game.ship.health = 0;
        Phone.press(Phone.SELECT);
        Phone.waitFor("the explosion", () -> game.ship.dying);
        assertEquals(2, game.lives);
        assertEquals("You are dead !", level.message);
        Phone.waitFor("the retry", () -> game.level != level);
        assertFalse(game.ship.dead);
        assertEquals(1, game.stage);
        // The boss hadn't come, so the retry begins without it: after 300 ms the new round still
        // has none.
        assertEquals(1, game.round);
        Thread.sleep(300);
        assertTrue(game.level.boss == null);
    }

    @Test
    public void aDeathInTheBossFightRetriesAtTheBoss() throws Exception {
        GameCanvas game = Phone.pausedBossFight();
        Level level = game.level;
        game.ship.health = 0;
        Phone.press(Phone.SELECT);
        Phone.waitFor("the retry", () -> game.level != level);
        Phone.waitFor("the boss again", () -> game.level.boss != null);
        // The retried level began with elapsed at duration, and both counters rise by one each
        // update, so their difference stays at duration.
        assertEquals(game.level.duration, game.level.elapsed - game.level.ticks);
    }

    @Test
    public void losingTheLastLifeStartsANewRunOrAsksForInitials() throws Exception {
        GameCanvas game = Phone.pausedRun();
        // Five scores of 9000 fill the table; a run scoring below them doesn't make it, and a
        // fresh run starts on the same canvas.
        Phone.storeScores("009000009000009000009000009000");
        game.lives = 1;
        game.ship.health = 0;
        Level level = game.level;
        Phone.press(Phone.SELECT);
        Phone.waitFor("game over", () -> "GAME OVER".equals(level.message));
        Phone.waitFor("a new run", () -> game.level != level);
        assertEquals(3, game.lives);
        assertEquals(1, game.stage);
        assertSame(game, Phone.current());
        // A score that makes the table asks for initials instead.
        Phone.pause();
        // 9500 beats the stored 9000s, so the run ends in the initials box.
        game.score = 9500;
        game.lives = 1;
        game.ship.health = 0;
        Level last = game.level;
        Phone.press(Phone.SELECT);
        Phone.waitFor("the initials box", () -> Phone.current() instanceof TextBox);
        // The run ends there: no new round with no lives left.
        Thread.sleep(300);
        // The level stays the one the run ended in.
        assertSame(last, game.level);
    }

    @Test
    public void theInGameMenuPausesResumesAndQuits() throws Exception {
        Phone.toMainMenu();
        Phone.newGame();
        GameCanvas game = GameCanvas.instance;
        Level level = game.level;
        Phone.pause();
        MenuScreen menu = (MenuScreen) Phone.current();
        // In a run the menu offers Resume and Quit and leaves its second entry, Start, off.
        assertTrue(menu.enabled[0] && menu.enabled[7] && !menu.enabled[1]);
        int ticks = level.ticks;
        Thread.sleep(300);
        // The loop is stopped: no tick passes in 300 ms.
        assertEquals(ticks, level.ticks);
        Phone.press(Phone.SELECT);
        assertSame(game, Phone.current());
        Phone.waitFor("the same round to go on", () -> level.ticks > ticks);
        assertSame(level, game.level);
        Phone.pause();
        // Up from Resume wraps to Quit.
        Phone.press(Phone.UP, Phone.SELECT);
        // Quit opens a TextBox here.
        assertTrue(Phone.current() instanceof TextBox);
    }

    @Test
    public void musicLoopsTrackZeroAndAHitPlaysEffectFive() throws Exception {
        Phone.toMainMenu();
        // Sound option 2 plays music: player 0 starts with the run, stops on the pause and starts
        // again on resume.
        Rebels.options[0] = 2;
        Phone.newGame();
        Player[] players = (Player[]) MenuTest.field(GameCanvas.sound, "players");
        assertEquals(Player.STARTED, players[0].getState());
        Phone.pause();
        assertFalse(players[0].getState() == Player.STARTED);
        Phone.press(Phone.SELECT);
        assertEquals(Player.STARTED, players[0].getState());
        Phone.pause();
        // Option 1 is set while paused, so the loop uses it once it resumes.
        Rebels.options[0] = 1;
        Level level = GameCanvas.instance.level;
        // A still enemy at the top centre, and a still shot of the player's on it.
        level.spawner.spawn(0, 11, 0, 0);
        // The player's shot sits on the still enemy, so the hit comes on the first tick.
        level.missiles.add(new Missile(GameCanvas.halfWidth, 4, 16, 0, false, 0));
        Phone.press(Phone.SELECT);
        Phone.waitFor("effect 5", () -> players[5].getState() == Player.STARTED);
    }

    private static boolean firing(Level level, boolean atPlayer) {
        for (int i = 0; i < level.missiles.items.size(); i++) {
            // targetsPlayer tells enemy shots (true) from the player's (false).
            if (((Missile) level.missiles.items.elementAt(i)).targetsPlayer == atPlayer) {
                return true;
            }
        }
        return false;
    }

    private static int pixel(int x, int y) throws Exception {
        int[] rgb = new int[1];
        ((Image) MenuTest.field(GameCanvas.instance, "buffer")).getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
