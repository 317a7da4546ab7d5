/*
 * Draws the in-game status strip from GameCanvas.instance state. The layout is built right to
 * left: the score sits flush right, then three life icons. The health and time bars fill the gap
 * between the charge icon on the left and those icons, and width grows with each piece placed.
 */
import javax.microedition.lcdui.Graphics;

public final class Hud
{
    private int digitWidth;
    
    public Hud() {
        // Every digit is assumed to be as wide as image 0, so ImageTable.images must be loaded
        // before a Hud is built.
        digitWidth = ImageTable.images[0].getWidth();
    }
    
    /**
     * Draws the status strip at row y: the score, three life icons, a progress bar and a time bar.
     */
    public final void render(final Graphics g, final int y) {
        g.setColor(0);
        g.fillRect(0, y, GameCanvas.screenWidth, 11);
        // score is zero-padded to six digits
        String string;
        for (string = String.valueOf(GameCanvas.instance.score); string.length() < 6; string = "0" + string) {}
        // Each digit takes digitWidth plus a 1-pixel gap, plus 4 for padding: with digitWidth 7,
        // that is 6*8+4 = 52, and the digits start 50 pixels from the right edge.
        final int scoreWidth = string.length() * (digitWidth + 1) + 4;
        drawDigits(g, GameCanvas.screenWidth - scoreWidth + 2, y + 2, string);
        int width = scoreWidth;
        for (int i = 0; i < 3; ++i) {
            width += ImageTable.images[10].getWidth() + 2;
            // Image 10 marks a life still held and image 11 a lost one; with more than 3 lives,
            // three icons still show.
            if (GameCanvas.instance.lives > i) {
                g.drawImage(ImageTable.images[10], GameCanvas.screenWidth - width, y + 2, Graphics.TOP | Graphics.LEFT);
            }
            else {
                g.drawImage(ImageTable.images[11], GameCanvas.screenWidth - width, y + 2, Graphics.TOP | Graphics.LEFT);
            }
        }
        final int barX = ImageTable.images[30].getWidth() + 3;
        final int barWidth = GameCanvas.screenWidth - (width += 6) - barX;
        g.setColor(0x646464);
        g.fillRect(barX + 2, 4 + y + 1, barWidth, 5);
        if (GameCanvas.instance.ship.health > 25) {
            g.setColor(0x00FF00);
        }
        else {
            g.setColor(0xFF0000);
        }
        // The fill is proportional to health out of 100: health 50 on a 120-pixel bar fills 60
        // pixels.
        g.fillRect(barX + 2, 4 + y + 1, GameCanvas.instance.ship.health * barWidth / 100, 5);
        final int timeWidth = barWidth - 1;
        int elapsed;
        // Elapsed is clamped so the time bar never grows past its full width.
        if ((elapsed = GameCanvas.instance.level.elapsed) > GameCanvas.instance.level.duration) {
            elapsed = GameCanvas.instance.level.duration;
        }
        g.setColor(0x646464);
        g.fillRect(barX + 2, 4 + y - 2, 1 + timeWidth, 3);
        g.setColor(0xCCCC00);
        g.fillRect(barX + 2, 4 + y - 2, 1 + elapsed * timeWidth / GameCanvas.instance.level.duration, 3);
        // Image 30 shows while the charge is ready, and during cooldown values 19 down to 1 it
        // blinks 3 ticks on and 3 off.
        if (GameCanvas.instance.ship.chargeCooldown == 0 || (GameCanvas.instance.ship.chargeCooldown < 20 && GameCanvas.instance.ship.chargeCooldown % 6 < 3)) {
            g.drawImage(ImageTable.images[30], 2, y + 2, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(0x00FF00);
        g.drawString(Strings.getString(49), 174, 205, Graphics.BOTTOM | Graphics.RIGHT);
    }
    
    private void drawDigits(final Graphics g, final int x, final int y, final String s) {
        int i = x;
        for (int j = 0; j < s.length(); ++j) {
            g.drawImage(ImageTable.images[s.charAt(j) - '0'], i, y, Graphics.TOP | Graphics.LEFT);
            i += digitWidth + 1;
        }
    }
}
