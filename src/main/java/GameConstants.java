import javax.microedition.lcdui.Font;

public final class GameConstants {

    public static final int[] soundIds = {0, 1, 2, 3, 4, 5, 6};
    /**
     * Font.getFont arguments: menu items use the small font, labels and captions the medium one.
     */
    public static final int[] smallFont = {Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL};
    public static final int[] mediumFont = {Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM};
    /**
     * Layout width and height in pixels; the screen classes size their boxes and clips from these.
     */
    public static final int[] screenSize = {176, 204};
    /**
     * Horizontal and vertical margin in pixels.
     */
    public static final int[] margins = {3, 3};

}
