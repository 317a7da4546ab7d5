/*
 * Holds static string and drawing helpers for the fixed-size screen. The soft-key captions are
 * drawn through drawOutlinedText, using the margins and screen size from GameConstants.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text manipulation and drawing helpers.
 */
public final class TextUtil
{

    /**
     * Splits a string by a delimiter character.
     */
    public static String[] split(String str, char ch)
    {
        // The array has one more slot than there are delimiters. For "a,,b" the slots are "a", ""
        // and "b". Because the loop stops once the string is used up, a trailing delimiter leaves
        // the last slot null, and an empty input gives one null slot.
        int len = countChar(str, ch);
        String[] items = new String[len];

        for (int i = 0; str.length() > 0; i++) {
            int idx = str.indexOf(ch);
            
            items[i] = (idx == -1) ? str : str.substring(0, idx);
            str = (idx == -1) ? "" : str.substring(idx + 1);
        }

        return items;
    }
    

    private static int countChar(String str, char ch)
    {
        // Counting starts at 1 because n delimiters split a string into n+1 pieces.
        int count = 1;

        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == ch) {
                count++;
            }
        }

        return count;
    }


    /**
     * Draws left and right soft-key labels on the screen bottom.
     */
    public static void drawCaptions(Graphics g, String[] choice)
    {
        String choiceA = choice[0];
        String choiceB = choice[1];

        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));

        int[] colors = { 0xEC7929, 0x000000 };

        // A null caption is skipped, so one soft key can be left unlabelled.
        if (choiceA != null) {
            drawOutlinedText(g, choiceA ,
                GameConstants.margins[0],
                GameConstants.screenSize[1] - 1
                    - GameConstants.margins[1],
                Graphics.BOTTOM | Graphics.LEFT, colors);
        }

        if (choiceB != null) {
            drawOutlinedText(g, choiceB,
                GameConstants.screenSize[0] - 1
                    - GameConstants.margins[0],
                GameConstants.screenSize[1] - 1
                    - GameConstants.margins[1],
                Graphics.BOTTOM | Graphics.RIGHT, colors);
        }
    }


    /**
     * Draws a vertical bar with a position indicator scaled by
     * done / total.
     */
    public static void drawProgressBar(
        Graphics g,
        int x, int y, int width, int height,
        int total, int done)
    {
        // The clip is fixed and stays set after return, so the caller's clip is lost.
        g.setClip(0, 60, 176, 115);

        g.setColor(0xFD461B);
        g.fillRect(x, y, width, height);

        g.setColor(0xEC7929);

        // The indicator scales only when total exceeds height. With height 100, total 400 and done
        // 200, it starts 50 pixels down and is 25 tall; otherwise it fills the whole bar.
        int indicatorY = (total > height)
            ? y + (height * done) / total
            : y;

        int indicatorHeight = (total > height)
            ? (height * height) / total
            : height;

        g.fillRect(x, indicatorY, width, indicatorHeight);
    }


    /**
     * Draws text with a 1-pixel outline; colors holds
     * {fill, outline}.
     */
    public static void drawOutlinedText(
        Graphics g,
        String text,
        int x, int y,
        int anchor,
        int[] colors)
    {
        g.setColor(colors[1]);

        // The outline colour is drawn at all nine offsets from -1 to 1, centre included, and the
        // fill colour is then drawn on top at the exact position.
        for (int dx = -1; dx < 2; dx++) {
            for (int dy = -1; dy < 2; dy++) {
                g.drawString(text, x + dx, y + dy, anchor);
            }
        }

        g.setColor(colors[0]);
        g.drawString(text, x, y, anchor);
    }
}
