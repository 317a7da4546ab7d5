/*
 * Shows a titled, scrollable message with two bottom captions, and maps keys either to scroll
 * steps of the embedded ScrollTextScreen or to screen changes on GameCanvas. ScrollTextScreen does
 * the wrapping, clipping and scroll limits; this canvas only forwards amounts and repaints after
 * every key.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MessageScreen extends Canvas {

    private GameCanvas game;
    private ScrollTextScreen textView;
    private Font font;
    private String title;
    private String[] options;
    private int[] optionTargets;

    public MessageScreen(GameCanvas g, String title, String message, String[] options, int[] optionTargets) {
        this.setFullScreenMode(true);
        this.game = g;
        this.title = title;
        // The medium font only sizes the title area and the page steps; the message text uses the
        // small font.
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        this.options = options;
        this.optionTargets = optionTargets;
        // The text area starts below the title (font height + 4), or at 2 without one, and its
        // height leaves room for the title and the captions; the page keys reuse the height of the
        // titled layout.
        this.textView = new ScrollTextScreen(
                new int[]{2, (this.title == null) ? 2 : this.font.getHeight() + 4, GameConstants.screenSize[0] - 4, (this.title == null) ? GameConstants.screenSize[1] - 6 - this.font.getHeight() : GameConstants.screenSize[1] - 8 - 2 * this.font.getHeight()},
                new int[]{0x00FF00, 0x00FF00, 0},
                message,
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
                0,
                4);
    }

    protected final void paint(Graphics g) {
        if (this.title != null) {
            TextUtil.drawOutlinedText(g, this.title, GameConstants.screenSize[0] / 2, GameConstants.margins[1], Graphics.HCENTER | Graphics.TOP, new int[]{0, 0x009900});
        }
        this.textView.paint(g);
        TextUtil.drawCaptions(g, this.options);
    }

    protected final void keyPressed(int keyCode) {
        switch (keyCode) {
            // Positive amounts move the text toward its start, where scrollBy clamps at 0; 1 and 6
            // step by 21 px, and 2 and 5 by a page.
            case -1:
            case 1:
                this.textView.scrollBy(21);
                break;
            case -2:
            case 2:
                this.textView.scrollBy(GameConstants.screenSize[1] - 8 - 2 * this.font.getHeight());
                break;
            case -6:
            case 6:
                this.textView.scrollBy(-21);
                break;
            case -5:
            case 5:
                this.textView.scrollBy(-(GameConstants.screenSize[1] - 8 - 2 * this.font.getHeight()));
                break;
            case -22:
            case 22:
                this.textView.resetScroll();
                break;
            case -21:
            case 21:
                // A target of -1 or below turns that caption's key off; optionTargets needs at
                // least two entries.
                if (this.optionTargets[0] > -1) {
                    this.select(this.optionTargets[0], null);
                }
                break;
            case -20:
            case 20:
                if (this.optionTargets[1] > -1) {
                    this.select(this.optionTargets[1], null);
                }
                break;
            default:
                break;
        }
        this.repaint();
    }

    public final void show() {
        GameCanvas.display.setCurrent(this);
    }

    private void select(int target, Object data) {
        // data is ignored and option 0 is always passed.
        this.game.setScreen(target, 0);
    }
}
