/**
 * Moves a sprite along a fixed path computed from the level ticks elapsed since the object was
 * created. One constructor takes an explicit start; the other picks a start just outside one edge
 * of the play area from a side code, then fills in the other coordinate. update recomputes the
 * position from scratch each time, so no velocity state builds up between calls.
 */
public class MovingSprite extends Sprite {

    private int mode;
    private int startX;
    private int startY;
    private int speed;
    private int elapsed;
    /**
     * Captured when the object is created, so movement counts from creation, not from the first
     * update.
     */
    private long startTime = GameCanvas.instance.level.ticks;

    public MovingSprite(int startX, int startY, int mode, int speed, int param) {
        this.mode = mode;
        this.speed = speed;
        this.setPosition(this.startX = startX, this.startY = startY);
    }

    public MovingSprite(int side, int pattern, int speed) {
        this.mode = pattern;
        this.speed = speed;
        // Sides 0-4 start at the left edge, 5-9 at the right, 10-12 above the top and 13-15 below
        // the bottom, each offset by halfWidth or halfHeight.
        switch (side) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                this.startX = -this.halfWidth;
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                this.startX = GameCanvas.displayWidth + this.halfWidth;
                break;
            case 10:
            case 11:
            case 12:
                this.startY = -this.halfHeight;
                break;
            case 13:
            case 14:
            case 15:
                this.startY = GameCanvas.playHeight + this.halfHeight;
                break;
        }
        // This switch sets the other coordinate: for the left and right sides, top, quarter, half,
        // three quarters or bottom of the play height; for the top and bottom, a quarter, half or
        // three quarters of the width, so side 8 gives y = 3 * quarterPlayHeight.
        switch (side) {
            case 0:
            case 5:
                this.startY = -this.halfHeight;
                return;
            case 1:
            case 6:
                this.startY = GameCanvas.quarterPlayHeight;
                return;
            case 2:
            case 7:
                this.startY = GameCanvas.halfPlayHeight;
                return;
            case 3:
            case 8:
                this.startY = 3 * GameCanvas.quarterPlayHeight;
                return;
            case 4:
            case 9:
                this.startY = GameCanvas.playHeight + this.halfHeight;
                return;
            case 10:
            case 13:
                this.startX = GameCanvas.quarterWidth;
                return;
            case 11:
            case 14:
                this.startX = GameCanvas.halfWidth;
                return;
            case 12:
            case 15:
                this.startX = 3 * GameCanvas.quarterWidth;
                return;
        }
    }

    public void update() {
        // The position depends only on elapsed ticks, so a skipped update does not change where
        // the sprite ends up.
        this.elapsed = (int) (GameCanvas.instance.level.ticks - this.startTime);

        switch (this.mode) {
            case 0:
                this.setPosition(this.startX, this.startY + this.elapsed * this.speed);
                return;
            case 1:
                this.setPosition(this.startX + this.elapsed * this.speed, this.startY);
                return;
            case 2:
                // Horizontal drift with a vertical wave; playHeight/12 is taken first in integer
                // arithmetic, so with playHeight 180 and a sin value of 127 the offset is 15 px.
                this.setPosition(this.startX + this.elapsed * this.speed, this.startY + GameCanvas.playHeight / 12 * GameUtil.sin(this.elapsed * 15) / 127);
                return;
            case 3:
                // x swings around the screen centre by speed*halfWidth and y around startY by
                // halfPlayHeight; the multipliers 3 and 5 make the two axes cycle at different
                // rates, and any mode other than 0-3 leaves the position unchanged.
                this.setPosition(GameCanvas.halfWidth + this.speed * GameCanvas.halfWidth * GameUtil.cos(this.elapsed * 3 + 180) / 127, this.startY - GameCanvas.halfPlayHeight * GameUtil.sin(this.elapsed * 5 + 180) / 127);
                return;
        }
    }
}
