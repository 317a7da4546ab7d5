import javax.microedition.lcdui.Graphics;

public final class Hud
{
    private int digitWidth;
    
    public Hud() {
        digitWidth = ImageTable.images[0].getWidth();
        ImageTable.images[0].getHeight();
    }
    
    /**
     * Draws the status strip at row n: the score, three life icons, a progress bar and a time bar.
     */
    public final void render(final Graphics g, final int n) {
        g.setColor(0);
        g.fillRect(0, n, GameCanvas.screenWidth, 11);
        // score is zero-padded to six digits
        String string;
        // A score longer than six digits is drawn in full and widens the block.
        for (string = String.valueOf(GameCanvas.instance.score); string.length() < 6; string = new StringBuffer().append("0").append(string).toString()) {}
        // Six digits with digitWidth 5 give 6 * 6 + 4 = 40 pixels.
        final int n2 = string.length() * (digitWidth + 1) + 4;
        drawDigits(g, GameCanvas.screenWidth - n2 + 2, n + 2, string);
        int width = n2;
        for (int i = 0; i < 3; ++i) {
            width += ImageTable.images[10].getWidth() + 2;
            // More than three lives still shows only three icons.
            if (GameCanvas.instance.lives > i) {
                g.drawImage(ImageTable.images[10], GameCanvas.screenWidth - width, n + 2, 0);
            }
            else {
                g.drawImage(ImageTable.images[11], GameCanvas.screenWidth - width, n + 2, 0);
            }
        }
        final int n3 = ImageTable.images[30].getWidth() + 3;
        final int n4 = GameCanvas.screenWidth - (width += 6) - n3;
        g.setColor(6579300);
        g.fillRect(n3 + 2, 4 + n + 1, n4, 5);
        // Green above 25 percent, red at 25 or below.
        if (GameCanvas.instance.world.health > 25) {
            g.setColor(65280);
        }
        else {
            g.setColor(16711680);
        }
        g.fillRect(n3 + 2, 4 + n + 1, GameCanvas.instance.world.health * n4 / 100, 5);
        final int n5 = n4 - 1;
        int elapsed;
        // Clamped so the time bar never outgrows its track. duration must be nonzero for the
        // division below.
        if ((elapsed = GameCanvas.instance.level.elapsed) > GameCanvas.instance.level.duration) {
            elapsed = GameCanvas.instance.level.duration;
        }
        g.setColor(6579300);
        g.fillRect(n3 + 2, 4 + n - 2, 1 + n5, 3);
        g.setColor(13421568);
        g.fillRect(n3 + 2, 4 + n - 2, 1 + elapsed * n5 / GameCanvas.instance.level.duration, 3);
        // The icon shows steadily at 0 and blinks 3 ticks in 6 below 20. It is hidden from 20 up.
        if (GameCanvas.instance.world.chargeCooldown == 0 || (GameCanvas.instance.world.chargeCooldown < 20 && GameCanvas.instance.world.chargeCooldown % 6 < 3)) {
            g.drawImage(ImageTable.images[30], 2, n + 2, 0);
        }
        g.setColor(65280);
        g.drawString(Strings.getString(49), 174, 205, 40);
    }
    
    private void drawDigits(final Graphics graphics, final int n, final int n2, final String s) {
        int i = n;
        for (int j = 0; j < s.length(); ++j) {
            // Images 0 to 9 must be the digit glyphs in order, and s may hold digits only.
            graphics.drawImage(ImageTable.images[0 + s.charAt(j) - 48], i, n2, 0);
            i += digitWidth + 1;
        }
    }
}
