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
    int spawnX;
    int spawnY;
    int spawnType;
    int spawnParam;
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
                spawn(spawnX, spawnY, spawnType, spawnParam);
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
    
    public final void spawn(final int n, final int n2, final int n3, final int n4) {
        // Enemy receives the second argument first.
        final Enemy enemy = new Enemy(n2, n, n3, n4);
        items.addElement(enemy);
    }
    
    /**
     * n2 sets both the delay before the first spawn and the repeat interval.
     */
    public final void configure(final int remaining, final int n2, final int spawnX, final int spawnY, final int spawnType, final int spawnParam) {
        this.remaining = remaining;
        countdown = n2;
        interval = n2;
        this.spawnX = spawnX;
        this.spawnY = spawnY;
        this.spawnType = spawnType;
        this.spawnParam = spawnParam;
    }
    
    public final void pauseAll() {
        final int size = items.size();
        for (int i = 0; i < size; ++i) {
            ((Enemy)items.elementAt(i)).die();
        }
    }
}
