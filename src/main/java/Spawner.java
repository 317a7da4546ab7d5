import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Periodic spawner that holds a Vector of Enemy sprites.
 */
public final class Spawner
{
    protected Vector items;
    int remaining;
    int interval;
    int spawnType;
    int spawnSide;
    int spawnPattern;
    int spawnSpeed;
    int  countdown;

    public Spawner() {
        items = new Vector();
    }
    
    /**
     * Spawns while remaining lasts, then updates live enemies and drops the ones flagged for
     * removal.
     */
    public final void update() {
        if (remaining > 0) {
            // countdown runs down to 0 and the spawn comes on the following tick, so interval 3
            // spawns every fourth tick.
            if (countdown > 0) {
                --countdown;
            }
            else {
                spawn(spawnType, spawnSide, spawnPattern, spawnSpeed);
                --remaining;
                countdown = interval;
            }
        }
        int size = items.size();
        for (int i = 0; i < size; ++i) {
            final Enemy enemy = (Enemy)items.elementAt(i);
            if (enemy.remove) {
                items.removeElement(enemy);
                // Size is re-read and the index stepped back after a removal, so the index stays in
                // range and the next enemy is not skipped.
                size = items.size();
                --i;
            }
            else {
                enemy.update();
            }
        }
    }
    
    public final void render(final Graphics g) {
        final int size = items.size();
        for (int i = 0; i < size; ++i) {
            ((Enemy)items.elementAt(i)).paint(g);
        }
    }
    
    public final void spawn(final int type, final int side, final int pattern, final int speed) {
        // Enemy receives the second argument first.
        final Enemy enemy = new Enemy(side, type, pattern, speed);
        items.addElement(enemy);
    }
    
    /**
     * interval sets both the delay before the first spawn and the repeat interval.
     */
    public final void configure(final int remaining, final int interval, final int spawnType, final int spawnSide, final int spawnPattern, final int spawnSpeed) {
        this.remaining = remaining;
        countdown = interval;
        this.interval = interval;
        this.spawnType = spawnType;
        this.spawnSide = spawnSide;
        this.spawnPattern = spawnPattern;
        this.spawnSpeed = spawnSpeed;
    }
    
    public final void killAll() {
        final int size = items.size();
        for (int i = 0; i < size; ++i) {
            ((Enemy)items.elementAt(i)).die();
        }
    }
}
