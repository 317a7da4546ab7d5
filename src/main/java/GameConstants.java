public final class GameConstants {

    public static final int[] soundIds = {0, 1, 2, 3, 4, 5, 6};
    public static final int[] slotCounts = {0, 0, 8};
    public static final int[] zeroCounts = {0, 0, 0};
    /**
     * Layout width and height in pixels; the screen classes size their boxes and clips from these.
     */
    public static final int[] screenSize = {176, 204};
    /**
     * Horizontal and vertical margin in pixels.
     */
    public static final int[] margins = {3, 3};

    static {
        int[] unitPair = {1, 1};
        String[] fileNames = {"intro", "round", "expl", "gloglo", "laser", "cannon", "shotgun", "miner", "lift"};
    }

}
