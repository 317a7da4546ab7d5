import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MissileManager {
    protected Vector items;

    public MissileManager() {
        this.items = new Vector();
    }

    /**
     * Update all missiles in the level..
     */
    public final void update() {
        // Removing shifts the next missile into slot i, so that missile waits until the next
        // update.
        int count = this.items.size();
        for (int i = 0; i < count; i++) {
            Missile m = (Missile) this.items.elementAt(i);
            // A missile flagged during its own update is removed on the following call.
            if (m.hit) {
                this.items.removeElement(m);
                count = this.items.size();
            } else {
                m.update();
            }
        }
    }

    /**
     * Draws the missiles onto a game frame..
     * 
     * @param g the graphics to draw on
     */
    public final void render(Graphics g) {
        int count = items.size();
        // No missiles are drawn while the player is dying.
        if (!GameCanvas.instance.ship.dying) {
            for (int i = 0; i < count; i++) {
                Missile m = (Missile) this.items.elementAt(i);
                m.paint(g);
            }
        }
    }

    public final void add(Missile m) {
        items.addElement(m);
    }
}
