import javax.microedition.lcdui.Graphics;

/**
 * One round of the current stage: enemy waves and pickups until the time bar is full, then the
 * boss. enemiesLeft drops to 0 when the round is over, after the boss falls or after the wrecked
 * ship has left the screen, and GameCanvas then starts the next one.
 */
public final class Level {
    /**
     * Rows of side, pattern and speed, as MovingSprite reads them; each crosses the screen.
     */
    private static final int[][] WAVES = {
        {10, 0, 2}, {12, 0, 2}, {11, 0, 3}, {1, 1, 2}, {6, 1, -2}, {2, 2, 2}, {7, 2, -2}, {10, 3, 1}, {12, 3, -1}
    };

    /**
     * The carry-over flag is read by GameCanvas.nextLevel after a death: it is set once the boss
     * has come, so the retry starts at the boss fight.
     */
    public static final class State {
        public boolean carryOver;
    }

    public final State state = new State();
    public int ticks;                // ticks since the round began; sprites time themselves on it
    public int elapsed;              // fills the time bar; the boss comes when it reaches duration
    public int duration = 600;
    public Spawner spawner = new Spawner();
    public MissileManager missiles = new MissileManager();
    public Enemy2 boss;
    public String message;
    public int messageTimer;         // ticks the message stays on screen
    public int flashTime;            // ticks the screen flashes
    public int enemiesLeft = 1;      // 0 ends the round
    private int endTimer = -1;       // ticks left once the boss has fallen or the ship is wrecked
    private Snow snow;

    /**
     * No sprite may be built here: MovingSprite reads GameCanvas.instance.level, which is not yet
     * this round. The waves start from update().
     */
    public Level(boolean carryOver) {
        if (carryOver) {
            elapsed = duration;
        }
        snow = new Snow();
        // The rest of the run keeps the look of its first Snow.
        Snow.randomize = false;
        message = Strings.getString(16) + " " + GameCanvas.instance.stage + " - " + Strings.getString(17);
        messageTimer = 30;
    }

    public final void update() {
        ticks++;
        elapsed++;
        snow.update();
        if (boss == null) {
            if (elapsed >= duration) {
                boss = new Enemy2();
                state.carryOver = true;
                message = Strings.getString(13);
                messageTimer = 30;
            } else if (spawner.remaining == 0 && spawner.items.size() == 0) {
                // The next wave comes once the screen is clear; ace sends its ships closer together.
                int[] wave = WAVES[GameUtil.random(WAVES.length)];
                spawner.configure(5, Rebels.options[3] == 1 ? 6 : 12, GameUtil.random(6), wave[0], wave[1], wave[2]);
            }
        }
        // Pickups, types 6 to 11, fall from the top now and then.
        if (GameUtil.random(130) == 0) {
            spawner.spawn(6 + GameUtil.random(6), 10 + GameUtil.random(3), 0, 2);
        }
        spawner.update();
        missiles.update();
        if (boss != null) {
            boss.update();
            if (boss.destroyed && endTimer == -1) {
                message = Strings.getString(14);
                messageTimer = endTimer = 40;
            }
        }
        Ship ship = GameCanvas.instance.ship;
        // The wreck drifts off the top; one held under the boss's hull ends the round all the same.
        if (ship.dying && endTimer == -1) {
            endTimer = 60;
        }
        if (ship.dying && ship.bottom < 0 || endTimer > 0 && --endTimer == 0) {
            enemiesLeft = 0;
        }
        if (messageTimer > 0) {
            messageTimer--;
        }
        if (flashTime > 0) {
            flashTime--;
        }
    }

    public final void render(Graphics g) {
        g.drawImage(ImageTable.images[23], 0, 0, Graphics.LEFT | Graphics.TOP);
        snow.render(g);
        spawner.render(g);
        missiles.render(g);
        if (boss != null) {
            boss.paint(g);
        }
        GameCanvas.instance.ship.paint(g);
        if (messageTimer > 0) {
            TextUtil.drawOutlinedText(g, message, GameCanvas.halfWidth, GameCanvas.halfPlayHeight, Graphics.HCENTER | Graphics.TOP, new int[]{0xE7FF18, 0});
        }
        // The flash shows every other tick.
        if (flashTime % 2 == 1) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.playHeight);
        }
    }
}
