/*
 * Draws a full-screen menu and turns key presses into screen changes on the shared GameCanvas. In
 * list mode, optional labels sit above a clipped list in which disabled items take no row, and the
 * view scrolls to keep the selected item visible. In ship select mode, three fixed panels are
 * drawn and a frame marks the selection. The constructor selects the first enabled item, show
 * makes the canvas current and registers run with the ticker, and choose hands control to another
 * screen and unregisters it. Cycleable menus also step values in Rebels.settings with the left and
 * right keys.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu with optional label lines, a scrolling list of enabled items, or the ship select layout of
 * three fixed entries. Repaints come from the ticker, not from key handling.
 */
public final class MenuScreen extends Canvas implements Runnable {

    private GameCanvas game;
    /**
     * Screen id per item, indexed by the raw item index held in selected, not by visible position.
     */
    private int[] optionIds;
    /**
     * Screen shown by the 21 and -21 keys, always with option 0.
     */
    private int returnId;
    private String leftCaption;
    private String[] labels;
    public String[] items;
    public boolean[] enabled;
    /**
     * Zero or negative vertical shift of the list, rewritten by clampScroll on each paint.
     */
    private int scrollOffset;
    /**
     * Raw index into items, including disabled ones.
     */
    private int selected;
    /**
     * List area as x, y, width, height, computed once in the constructor.
     */
    private int[] bounds;
    private int[][] colors;
    /**
     * Gap between item rows, added after every row but the last.
     */
    private int spacing;
    /**
     * Index 0 draws labels, 1 the items and 2 the bottom captions.
     */
    private Font[] fonts;
    private Image banner;
    /**
     * Inset on all sides of the list area, used for clipping, item positions and scroll limits.
     */
    private int pad;
    private boolean shipSelect;
    /**
     * When true, the left and right keys edit Rebels.settings instead of doing nothing.
     */
    public boolean cycleable;

    public MenuScreen(GameCanvas g, String[] labels, String[] items, boolean[] enabled, int[] optionIds, String leftCaption, int returnId, Font[] fonts, int[][] colors, Image banner, int pad, int lineSpacing, boolean cycleable, boolean shipSelect) {
        this.setFullScreenMode(true);
        this.game = g;
        this.fonts = fonts;
        this.items = items;
        this.enabled = enabled;
        this.colors = colors;
        this.banner = banner;
        this.leftCaption = leftCaption;
        this.returnId = returnId;
        this.pad = pad;
        this.optionIds = optionIds;
        this.labels = labels;
        this.spacing = lineSpacing;
        this.cycleable = cycleable;
        // Starting at -1 lets move(1) land on index 0, or on the next enabled item after it: (-1 +
        // 1 + length) % length = 0.
        this.selected = -1;
        this.move(1);
        // Each label pushes the list down by one margin and shrinks it by a label line plus a
        // margin, and the bottom loses three margins and a caption line; with two labels the top
        // is 3 + 50 + 2*3 = 59 and the width is 176 - 2*3 = 170.
        this.bounds = new int[]{GameConstants.margins[0], GameConstants.margins[1] + 50 + ((this.labels == null) ? 0 : GameConstants.margins[1] * this.labels.length), GameConstants.screenSize[0] - 2 * GameConstants.margins[0], GameConstants.screenSize[1] - 3 * GameConstants.margins[1] - fonts[2].getHeight() - ((this.labels == null) ? 0 : (fonts[0].getHeight() + GameConstants.margins[1]) * this.labels.length)};
        // Fires every 100 ms with room for five tasks; show registers this canvas with a 100 ms
        // interval, so run, and with it repaint, happens on every tick.
        this.ticker = new TaskScheduler(100, 5);
        this.shipSelect = shipSelect;
    }

    public TaskScheduler ticker;
    /**
     * blinkCounter bounces between about 48 and 50 under run; highlightColor is the colour of the
     * ship select frame.
     */
    boolean blinkUp = true;
    int blinkCounter = 47;
    int highlightColor = 0;

    public final void keyPressed(int keyCode) {
        // Position of the selected item among enabled items; cycleable menus use it as the
        // Rebels.settings index, so the settings order must match the visible rows.
        int selection = this.visibleIndex();
        switch (keyCode) {
            // Both the positive and the negative code of each key are accepted; 6 and -6 step to
            // the next enabled item and 1 and -1 to the previous one, wrapping at the ends.
            case -6:
            case 6:
                this.move(1);
                return;
            case -1:
            case 1:
                this.move(-1);
                return;
            case -22:
            case -20:
            case 20:
            case 22:
                // Confirm looks up optionIds by raw index, so optionIds needs an entry for every
                // item, disabled ones included.
                this.choose(this.optionIds[this.selected], null, 0);
                return;
            case -5:
            case 5:
                // Setting 0 cycles through 0..2, and settings 1 to 3 through 0..1; any other row
                // also uses a maximum of 1, so from 1 the right key wraps to 0.
                if (this.cycleable) {
                    int max = 1;
                    switch (selection) {
                        case 0:
                            max = 2;
                            break;
                        case 1:
                        case 2:
                        case 3:
                            max = 1;
                            break;
                    }
                    if (Rebels.settings[selection] < max) {
                        ++Rebels.settings[selection];
                    } else {
                        Rebels.settings[selection] = 0;
                    }
                    // Switching to screen 5 through choose passes the changed row as the option
                    // and removes this menu from the ticker.
                    this.choose(5, null, selection);
                    return;
                } else {
                    return;
                }
            case -2:
            case 2:
                if (this.cycleable) {
                    int max = 1;
                    switch (selection) {
                        case 0:
                            max = 2;
                            break;
                        case 1:
                        case 2:
                        case 3:
                            max = 1;
                            break;
                    }
                    // The left key wraps from 0 to the row's maximum, so setting 0 goes 0, 2, 1,
                    // 0.
                    if (Rebels.settings[selection] > 0) {
                        --Rebels.settings[selection];
                    } else {
                        Rebels.settings[selection] = max;
                    }
                    this.choose(5, null, selection);
                    return;
                } else {
                    return;
                }
            case -21:
            case 21:
                this.game.setScreen(this.returnId, 0);
                return;
            default:
                break;
        }

    }

    public final void paint(Graphics g) {
        // The full-screen clip is set first because the list clip further down narrows it.
        g.setClip(0, 0, GameConstants.screenSize[0], GameConstants.screenSize[1]);
        g.drawImage(ImageTable.images[23], this.getWidth() / 2, 0, Graphics.HCENTER | Graphics.TOP);

        if (this.banner != null) {
            g.drawImage(this.banner, this.getWidth() / 2, 1, Graphics.HCENTER | Graphics.TOP);
        }

        if (!this.shipSelect) {
            if (this.labels != null) {
                g.setFont(this.fonts[0]);

                // Label lines start one margin from the top and advance by the label font height
                // plus a margin; null entries leave their slot blank.
                for (int labelIndex = 0; labelIndex < this.labels.length; ++labelIndex) {
                    if (this.labels[labelIndex] != null) {
                        TextUtil.drawOutlinedText(g, this.labels[labelIndex], GameConstants.margins[0], GameConstants.margins[1] + labelIndex * (this.fonts[0].getHeight() + GameConstants.margins[1]), Graphics.LEFT | Graphics.TOP, this.colors[0]);
                    }
                }
            }

            // The clip is the list area inset by pad, raised 5 px and narrowed by 5 px, which
            // leaves room for the scroll bar at the right edge.
            g.setClip(this.bounds[0] + this.pad, this.bounds[1] + this.pad - 5, this.bounds[2] - 5 - 2 * this.pad, this.bounds[3] - 2 * this.pad);
            g.setFont(this.fonts[1]);
            // Recomputed before drawing, so the selected row, which move may have changed, lies
            // inside the clip.
            this.scrollOffset = this.clampScroll();
            int row = 0;
            int index = 0;
            while (true) {
                // After the last item, a scroll bar appears only when the enabled rows are taller
                // than the inner area; it gets the total height and the size of the current
                // offset.
                if (index >= this.items.length) {
                    if (this.contentHeight() > this.bounds[3] - 2 * this.pad) {
                        TextUtil.drawProgressBar(g, this.bounds[0] + this.bounds[2] - 7, this.pad + this.bounds[1], 3, this.bounds[3] - 2 * this.pad, this.contentHeight(), Math.abs(this.scrollOffset));
                    }
                    break;
                }

                int itemX = this.getWidth() / 2;
                // row counts only enabled items, so disabled items leave no gap; with a 16 px
                // font, spacing 4 and scrollOffset -20, the third visible row starts at pad +
                // bounds[1] + 2*20 - 20.
                int itemY = this.pad + this.bounds[1] + row * (this.fonts[1].getHeight() + this.spacing) + this.scrollOffset;
                if (this.enabled == null || this.enabled[index]) {
                    // The selected item is drawn with colors[0] and every other enabled item with
                    // colors[1].
                    if (this.selected == index) {
                        TextUtil.drawOutlinedText(g, this.items[index], itemX, itemY, Graphics.HCENTER | Graphics.TOP, this.colors[0]);
                    } else {
                        TextUtil.drawOutlinedText(g, this.items[index], itemX, itemY, Graphics.HCENTER | Graphics.TOP, this.colors[1]);
                    }

                    ++row;
                }

                ++index;
            }
        }

        if (this.shipSelect) {
            // three entries, each with a title, three stat bars and a picture
            int centerX = this.getWidth() / 2;
            int width = this.getWidth(), height = this.getHeight(), barX = centerX + 12;
            // Entries are 55 px apart (5 + 50 after each); rowY starts 47 px above the list top,
            // each title sits 2 px above rowY, and the stat rows sit at +18, +30 and +42.
            int rowY = this.pad + this.bounds[1] + this.spacing + this.scrollOffset - 47;
            g.setColor(0xEC7929);
            g.drawString(Strings.getString(25), centerX, rowY - 2, Graphics.LEFT | Graphics.TOP);
            g.drawImage(ImageTable.images[84], barX - 14, rowY + 18 - 1, Graphics.LEFT | Graphics.TOP);
            // Each stat bar is image 66 cut by the clip to 24, 48 or 72 px, so the width shows the
            // value; the clip goes back to the full canvas after each bar.
            g.setClip(barX, rowY + 18, 72, 9);
            g.drawImage(ImageTable.images[66], barX, rowY + 18, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, width, height);
            g.drawImage(ImageTable.images[83], barX - 14, rowY + 30 - 1, Graphics.LEFT | Graphics.TOP);
            g.setClip(barX, rowY + 30, 48, 9);
            g.drawImage(ImageTable.images[66], barX, rowY + 30, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, width, height);
            g.drawImage(ImageTable.images[85], barX - 14, rowY + 42 - 1, Graphics.LEFT | Graphics.TOP);
            g.setClip(barX, rowY + 42, 24, 9);
            g.drawImage(ImageTable.images[66], barX, rowY + 42, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, width, height);
            rowY += 5;
            g.drawImage(ImageTable.images[52], 5, rowY, Graphics.LEFT | Graphics.TOP);
            rowY += 50;
            g.drawString(Strings.getString(27), centerX, rowY - 2, Graphics.LEFT | Graphics.TOP);
            g.drawImage(ImageTable.images[84], barX - 14, rowY + 18 - 1, Graphics.LEFT | Graphics.TOP);
            g.setClip(barX, rowY + 18, 48, 9);
            g.drawImage(ImageTable.images[66], barX, rowY + 18, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, width, height);
            g.drawImage(ImageTable.images[83], barX - 14, rowY + 30 - 1, Graphics.LEFT | Graphics.TOP);
            g.setClip(barX, rowY + 30, 32, 9);
            g.setClip(barX, rowY + 30, 48, 9);
            g.drawImage(ImageTable.images[66], barX, rowY + 30, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, width, height);
            g.drawImage(ImageTable.images[85], barX - 14, rowY + 42 - 1, Graphics.LEFT | Graphics.TOP);
            g.setClip(barX, rowY + 42, 48, 9);
            g.drawImage(ImageTable.images[66], barX, rowY + 42, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, width, height);
            rowY += 5;
            g.drawImage(ImageTable.images[51], 5, rowY, Graphics.LEFT | Graphics.TOP);
            rowY += 50;
            g.drawString(Strings.getString(26), centerX, rowY - 2, Graphics.LEFT | Graphics.TOP);
            g.drawImage(ImageTable.images[84], barX - 14, rowY + 18 - 1, Graphics.LEFT | Graphics.TOP);
            g.setClip(barX, rowY + 18, 24, 9);
            g.drawImage(ImageTable.images[66], barX, rowY + 18, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, width, height);
            g.drawImage(ImageTable.images[83], barX - 14, rowY + 30 - 1, Graphics.LEFT | Graphics.TOP);
            g.setClip(barX, rowY + 30, 72, 9);
            g.drawImage(ImageTable.images[66], barX, rowY + 30, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, width, height);
            g.drawImage(ImageTable.images[85], barX - 14, rowY + 42 - 1, Graphics.LEFT | Graphics.TOP);
            g.setClip(barX, rowY + 42, 72, 9);
            g.drawImage(ImageTable.images[66], barX, rowY + 42, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, width, height);
            rowY += 2;
            g.drawImage(ImageTable.images[53], 5, rowY, Graphics.LEFT | Graphics.TOP);
            // The 55 px frame lines up with the entries: selected 0 draws it at frameTop, 1 at
            // frameTop + 55 and 2 at frameTop + 110.
            int frameTop = this.pad + this.bounds[1] + this.spacing + this.scrollOffset - 50;
            g.setColor(this.highlightColor);
            g.drawRect(5, frameTop + 55 + (this.selected - 1) * 55, 168, 55);
            // The selection is written to Rebels.settings[8] on every paint, so that setting
            // follows the last highlighted ship.
            Rebels.settings[8] = this.selected;
        }

        // The captions are drawn last with the clip reset, so neither the list clip nor a bar clip
        // cuts them.
        g.setClip(0, 0, GameConstants.screenSize[0], GameConstants.screenSize[1]);
        g.setFont(this.fonts[2]);
        TextUtil.drawCaptions(g, new String[]{this.leftCaption, Strings.getString(48)});
    }

    public final void show() {
        // Calling show again does not add a second task, because addTask returns early when this
        // canvas already holds a slot.
        GameCanvas.display.setCurrent(this);
        this.ticker.addTask(this, 100);
    }

    private void choose(int screen, Object data, int option) {
        // data is ignored, and once the task is removed no further ticks repaint this menu.
        this.game.setScreen(screen, option);
        this.ticker.removeTask(this);
    }

    private int contentHeight() {
        // The trailing spacing is dropped: five enabled rows with a 16 px font and spacing 4 give
        // 5*20 - 4 = 96.
        return this.countEnabled() * (this.fonts[1].getHeight() + this.spacing) - this.spacing;
    }

    private int visibleIndex() {
        int count = 0;

        // Counts the enabled items before selected; with enabled = {true, false, true} and
        // selected 2, the result is 1.
        for (int index = 0; index < this.selected; ++index) {
            if (this.enabled == null || this.enabled[index]) {
                ++count;
            }
        }

        return count;
    }

    /**
     * A null enabled array counts every item.
     */
    private int countEnabled() {
        int count = 0;

        for (int index = 0; index < this.items.length; ++index) {
            if (this.enabled == null || this.enabled[index]) {
                ++count;
            }
        }

        return count;
    }

    public final void move(int step) {
        // Adding items.length before the modulo keeps a step of -1 from index 0 non-negative: (0 -
        // 1 + 4) % 4 = 3.
        this.selected = (this.selected + step + this.items.length) % this.items.length;
        // Disabled items are skipped by repeating the same step.
        if (this.enabled != null && !this.enabled[this.selected]) {
            this.move(step);
        }
    }

    private int clampScroll() {
        // Keeps the selected row inside the inner area: if the view starts below the row's top,
        // the row goes to the top; if the row's bottom lies below the view, it goes to the bottom
        // edge; otherwise the offset stays.
        int visible = this.visibleIndex();
        if (Math.abs(this.scrollOffset) > visible * (this.fonts[1].getHeight() + this.spacing)) {
            return -1 * visible * (this.fonts[1].getHeight() + this.spacing);
        } else {
            // With 20 px rows, spacing 4, inner height 100 and visible row 6, the row ends at 7*20
            // - 4 = 136, so any offset smaller in size than 36 becomes -36.
            return Math.abs(this.scrollOffset) < (visible + 1) * (this.fonts[1].getHeight() + this.spacing) - this.spacing - (this.bounds[3] - 2 * this.pad) ? -1 * ((visible + 1) * (this.fonts[1].getHeight() + this.spacing) - this.spacing - (this.bounds[3] - 2 * this.pad)) : this.scrollOffset;
        }
    }

    public final void run() {
        // blinkCounter rises while blinkUp is set and falls otherwise, turning above 49 and below
        // 48.
        if (this.blinkUp) {
            ++this.blinkCounter;
        } else {
            --this.blinkCounter;
        }

        if (this.blinkCounter > 49) {
            this.blinkUp = false;
        }

        if (this.blinkCounter < 48) {
            this.blinkUp = true;
        }
        // highlightColor drops by 50 on every tick, so the ship select frame colour changes
        // between repaints.
        this.highlightColor -= 50;
        this.repaint();
    }
}
