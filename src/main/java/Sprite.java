/*
 * Holds a sprite's frames and its centre position with a derived bounding box, and draws the
 * current frame centred on that position.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {

    protected Image[] frames;
    protected int frame;
    public int halfWidth;
    public int halfHeight;
    public int posX;
    public int posY;
    public int left;
    public int right;
    public int top;
    public int bottom;

    /**
     * posX and posY are the centre and the edges come from the half sizes; while the half sizes
     * are 0, the box collapses to a point.
     */
    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
        this.left = this.posX - this.halfWidth;
        this.right = this.posX + this.halfWidth;
        this.top = this.posY - this.halfHeight;
        this.bottom = this.posY + this.halfHeight;
    }

    public void paint(Graphics g) {
        if (this.frames != null) {
            g.setClip(0, 0, 178, 220);
        }
        // Drawn from the top left corner, hence the shift back by half the size.
        g.drawImage(this.frames[this.frame], this.posX - this.halfWidth, this.posY - this.halfHeight, Graphics.TOP | Graphics.LEFT);
    }

    public final boolean isOnScreen() {
        // True when the box overlaps the play area at all, edges included, so a sprite touching x
        // = 0 still counts.
        return this.right >= 0 && this.left <= GameCanvas.displayWidth && this.bottom >= 0 && this.top <= GameCanvas.playHeight;
    }

    public final void loadFrames(int count, int id1, int id2, int id3) {
        this.frames = new Image[count];
        // The cases fall through, so count 3 fills indexes 2, 1 and 0.
        switch (count) {
            case 3:
                this.frames[2] = ImageTable.images[id3];
            case 2:
                this.frames[1] = ImageTable.images[id2];
            case 1:
                this.frames[0] = ImageTable.images[id1];
                break;
        }
        // The half sizes come from frame 0 by integer division: a 21 x 15 image gives 10 and 7.
        this.halfWidth = this.frames[0].getWidth() / 2;
        this.halfHeight = this.frames[0].getHeight() / 2;
    }
}
