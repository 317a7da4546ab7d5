/*
 * Word-wraps a message into lines once, then draws the visible part inside the given bounds with a
 * vertical offset and a scroll bar. Another canvas can use it as a drawing helper, calling paint
 * with its own Graphics and driving scrollBy, because paint saves and restores the clip. getHeight
 * is overridden to report the text height, which paint and scrollBy both compare with the inner
 * area.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollTextScreen extends Canvas {

    /**
     * Zero or negative; -30 shows the text from 30 px below its top.
     */
    private int scroll;
    private int[] bounds;
    private int[] colors;
    private int lineGap;
    private Font font;
    /**
     * One wrapped line per element, each ending with a space.
     */
    public Vector lines;
    private int margin;

    public ScrollTextScreen(int[] bounds, int[] colors, String text, Font font, int lineGap, int pad) {
        this.setFullScreenMode(true);
        this.lines = new Vector();
        this.font = font;
        this.bounds = bounds;
        this.colors = colors;
        this.lineGap = lineGap;
        this.margin = pad;
        this.wrapText(text);
        this.scroll = 0;
    }

    private void wrapText(String text) {
        try {
            String[] paragraphs = TextUtil.split(text, '\n');

            for (int i = 0; i < paragraphs.length; i++) {
                // A paragraph made of a single space becomes one blank line instead of being
                // split.
                String[] words = paragraphs[i].charAt(0) == ' ' && paragraphs[i].length() == 1 ? new String[]{" "} : TextUtil.split(paragraphs[i], ' ');
                int widthLimit = this.bounds[2] - 2 * this.margin;
                int w = 0;
                while (w < words.length) {
                    String line = new String();
                    // Greedy fill: a word is added while the line with it stays narrower than
                    // widthLimit - 7; with a bounds width of 172 and a margin of 4, the test is
                    // width < 157.
                    for (; w < words.length && this.font.stringWidth(line + words[w]) < widthLimit - 7; w++) {
                        line += words[w] + " ";
                    }
                    this.lines.addElement(line);
                }
            }
        } catch (Exception ex) {
            // Any exception stops wrapping; the lines already added stay and the later paragraphs
            // are lost.
            System.out.println("exception split:" + ex);
        }
    }

    protected final void paint(Graphics g) {
        // The caller's clip is saved and restored at the end, so drawing done after this paint is
        // not cut by the text clip.
        int[] clip = new int[]{g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()};
        g.drawImage(ImageTable.images[23], this.getWidth() / 2, 0, Graphics.HCENTER | Graphics.TOP);
        g.drawImage(ImageTable.images[46], this.getWidth() / 2, 1, Graphics.HCENTER | Graphics.TOP);
        // The text area begins 40 px below the inset top.
        g.setClip(this.bounds[0] + 1, this.bounds[1] + this.margin + 40, this.bounds[2] - 5 - 2 * this.margin + 3, this.bounds[3] - 2 * this.margin - 40);
        g.setFont(this.font);
        g.setColor(this.colors[0]);

        for (int i = 0; i < this.lines.size(); i++) {
            // Row i covers i*step to (i+1)*step in text coordinates and is drawn only if that span
            // overlaps the window from -scroll to -scroll plus the inner height.
            if ((i + 1) * (this.font.getHeight() + this.lineGap) > -this.scroll && i * (this.font.getHeight() + this.lineGap) < -this.scroll + this.bounds[3] - this.margin * 2) {
                TextUtil.drawOutlinedText(g, (String) this.lines.elementAt(i), (this.getWidth()) / 2, this.margin + this.bounds[1] + i * (this.font.getHeight() + this.lineGap) + this.scroll + 40, Graphics.TOP | Graphics.HCENTER, new int[]{0xFD461B, 0xE7FF18});
            }
        }

        if (this.getHeight() > this.bounds[3] - 2 * this.margin) {
            g.setClip(this.bounds[0], this.bounds[1] + this.margin, this.bounds[2], this.bounds[3] - 2 * this.margin);
            TextUtil.drawProgressBar(g, this.bounds[0] + this.bounds[2] - 7, this.margin + this.bounds[1], 3, this.bounds[3] - 2 * this.margin, this.getHeight(), Math.abs(this.scroll));
        }

        g.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    // height of the wrapped text, not of the screen
    public final int getHeight() {
        return this.lines.size() * (this.font.getHeight() + this.lineGap) - this.lineGap;
    }

    public final void scrollBy(int amount) {
        // Text that fits the area never scrolls.
        if (this.getHeight() > this.bounds[3] - 2 * this.margin) {
            // A step past the lower limit is dropped, not clamped: with 300 px of text and a 150
            // px inner area the limit is -220, so from -210 a step of -21 leaves scroll at -210;
            // the limit allows 70 px past the end.
            if (this.scroll + amount < -(this.getHeight() + 70 - (this.bounds[3] - 2 * this.margin))) {
                return;
            }
            if (this.scroll + amount > 0) {
                this.scroll = 0;
                return;
            }
            this.scroll += amount;
        }
    }

    public final void resetScroll() {
        this.scroll = 0;
    }
}
