import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules under the jobs: the scheduler's intervals, the ship's damage and death, the pickups.
 */
public class RulesTest {

    @Test
    public void theSchedulerRunsEachTaskOnItsIntervalAndHoldsNoMoreThanItsSlots() {
        TaskScheduler scheduler = new TaskScheduler(100, 2);
        // Stop the timer; the ticks are counted by hand below.
        scheduler.cancel();
        final int[] runs = new int[2];
        Runnable every300 = () -> runs[0]++;
        Runnable every100 = () -> runs[1]++;
        assertTrue(scheduler.addTask(every300, 250));
        assertTrue(scheduler.addTask(every300, 100));
        assertTrue(scheduler.addTask(every100, 100));
        assertFalse(scheduler.addTask(() -> { }, 100));
        for (int tick = 0; tick < 7; tick++) {
            scheduler.run();
        }
        // A new task runs on the first tick, then every third one; the second add kept 250.
        assertEquals(3, runs[0]);
        assertEquals(7, runs[1]);
        scheduler.removeTask(every100);
        scheduler.run();
        assertEquals(7, runs[1]);
    }

    @Test
    public void shotsAndContactsHurtTheShipUnlessShieldedAndItDiesOnce() throws Exception {
        Phone.pausedRun();
        Ship ship = GameCanvas.instance.ship;
        ship.setPosition(GameCanvas.halfWidth, 100);
        ship.health = 100;
        shotAtShip();
        assertEquals(100 - Ship.hitDamage[Ship.shipType], ship.health);
        ship.shieldTimer = 50;
        assertTrue(shotAtShip().hit);
        assertEquals(100 - Ship.hitDamage[Ship.shipType], ship.health);
        ship.shieldTimer = -1;
        // An enemy that runs into the ship costs twice its health.
        ship.setPosition(GameCanvas.halfWidth, 4);
        ship.health = 100;
        Enemy enemy = new Enemy(11, 0, 0, 0);
        enemy.update();
        assertEquals(80, ship.health);
        assertTrue(enemy.dead);
        int lives = GameCanvas.instance.lives;
        ship.health = 1;
        ship.setPosition(GameCanvas.halfWidth, 100);
        shotAtShip();
        assertTrue(ship.dying);
        assertEquals(lives - 1, GameCanvas.instance.lives);
        ship.update();
        assertEquals(lives - 1, GameCanvas.instance.lives);
    }

    @Test
    public void eachPickupActsOnceTaken() throws Exception {
        GameCanvas game = Phone.pausedRun();
        Ship ship = game.ship;
        ship.chargeCooldown = 100;
        ship.health = 40;
        game.lives = 3;
        game.round = 6;
        take(6);
        assertEquals(200, ship.shieldTimer);
        take(7);
        assertEquals(3, game.lives);
        game.lives = 2;
        take(7);
        assertEquals(3, game.lives);
        take(8);
        assertEquals(100, ship.health);
        take(9);
        assertEquals(6, game.round);
        game.round = 2;
        take(9);
        assertEquals(3, game.round);
        take(10);
        assertEquals(0, ship.chargeCooldown);
        int score = game.score;
        take(11);
        // One point comes from building the pickup itself.
        assertEquals(score + 1 + 1000 + 150 * game.stage, game.score);
    }

    @Test
    public void anExplodingEnemyNeitherShootsNorScoresAgain() throws Exception {
        GameCanvas game = Phone.pausedRun();
        Level level = game.level;
        // The ship well below a still enemy at the top centre, in its EMP's rings.
        game.ship.setPosition(GameCanvas.halfWidth, 60);
        game.ship.chargeLevel = 100;
        Enemy enemy = new Enemy(11, 0, 0, 0);
        int score = game.score;
        enemy.update();
        assertTrue(enemy.dead);
        level.ticks = 0;
        int shots = level.missiles.items.size();
        enemy.update();
        assertEquals(score + 10, game.score);
        assertEquals(shots, level.missiles.items.size());
    }

    /**
     * A still enemy shot on the ship.
     */
    private static Missile shotAtShip() {
        Ship ship = GameCanvas.instance.ship;
        Missile shot = new Missile(ship.posX, ship.posY, 15, 0, true, 0);
        shot.update();
        return shot;
    }

    /**
     * A still pickup at the top centre, taken by a ship put right under it.
     */
    private static void take(int type) {
        GameCanvas.instance.ship.setPosition(GameCanvas.halfWidth, 4);
        Enemy pickup = new Enemy(11, type, 0, 0);
        pickup.update();
        assertTrue(pickup.dead);
    }
}
