import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * Shared helpers: images from the resources, random numbers, sine and cosine in degrees, and the
 * box-overlap test.
 */
public final class GameUtil {
    private static final Random rnd = new Random();

    /**
     * Returns the image "/name.png", or null where it can't be read, so that ImageTable's
     * initialiser never fails.
     */
    public static Image loadImage(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns 0 to n - 1.
     */
    public static int random(int n) {
        return rnd.nextInt(n);
    }

    /**
     * Angle in degrees; the result is scaled to -127..127.
     */
    public static int sin(int degrees) {
        return (int) (Math.sin(Math.toRadians(degrees)) * 127);
    }

    public static int cos(int degrees) {
        return (int) (Math.cos(Math.toRadians(degrees)) * 127);
    }

    /**
     * True when the boxes given by their left, top, right and bottom edges overlap; edges that
     * only touch do not.
     */
    public static boolean intersects(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2, int bottom2) {
        return left1 < right2 && left2 < right1 && top1 < bottom2 && top2 < bottom1;
    }
}
