import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Weather - snow effect
 */
public final class Snow {
    private Vector images;    // vector of all different snow flakes
    private Vector flakes;    // list of flakes
    
    private int frameHeight;  // frame image height
    private int tileHeight;   // cache of image height
    private int scrollY;      // pixel offset y
                              
    private int[] ys;         // pre-falling snow y positions
    private int[] xs;         // pre-falling snow x positions
                              
    /**
     * When false, the variant stored in Ship.snowVariant by an earlier construction is reused, so
     * the same look comes back.
     */
    static boolean randomize = true; // pick a random variant, or reuse the stored one
    static int spread;
    
    public boolean paused;
    private int drift;
    
    static int tint;
    
    public Snow() {
        images = new Vector();
        flakes = new Vector();
        
        this.frameHeight = -1;
        this.tileHeight = -1;
        
        this.paused = false;
        this.drift = 0;
        int variant;
        
        if(randomize) {
            // The int cast truncates and can go negative, so % 12 yields -11..11; abs maps that to
            // 0..11.
            variant = (int) System.currentTimeMillis() % 12;
            variant = Math.abs(variant);
            // Stored so that a later non-randomized construction repeats this variant.
            Ship.snowVariant = variant;
        } else {
            variant = Ship.snowVariant;
        }

        // The default case covers a stored Ship.snowVariant outside 0..11. tint and spread are
        // static, so each new Snow overwrites them for all instances.
        switch(variant) {
            case 0:
                loadFrames("a", "a");
                tint = 0x44;
                spread = 60;
                break;
            case 1:
                loadFrames("a", "b");
                tint = 0x48;
                spread = 80;
                break;
            case 2:
                loadFrames("b", "b");
                tint = 0x45;
                spread = 50;
                break;
            case 3:
                loadFrames("b", "c");
                tint = 0x46;
                spread = 74;
                break;
            case 4:
                loadFrames("c", "c");
                tint = 0x43;
                spread = 100;
                break;
            case 5:
                loadFrames("c", "a");
                tint = 0x4B;
                spread = 105;
                break;
            case 6:
                loadFrames("a", "a");
                tint = 0x48;
                spread = 95;
                break;
            case 7:
                loadFrames("b", "a");
                tint = 0x49;
                spread = 90;
                break;
            case 8:
                loadFrames("b", "b");
                tint = 0x47;
                spread = 84;
                break;
            case 9:
                loadFrames("c", "b");
                tint = 0x4A;
                spread = 75;
                break;
            case 10:
                loadFrames("c", "c");
                tint = 0x46;
                spread = 95;
                break;
            case 11:
                loadFrames("a", "c");
                tint = 0x47;
                spread = 80;
                break;
            default:
                loadFrames("a", "c");
                tint = 0x48;
                spread = 64;
                break;
        }
        
        // Cache frame height
        Image frame = (Image)this.images.lastElement();
        // The height of the last loaded frame stands in for every frame.
        this.tileHeight = frameHeight = frame.getHeight();

        // Re-calc num. of flakes needed
        int h = GameCanvas.playHeight;
        // Two extra rows cover partial tiles. Example: playHeight 200 with a 32-pixel tile gives 6
        // + 2 = 8.
        int count = (h / tileHeight) + 2;
        
        // Spawn all snow flakes
        for(int i = 0; i < count; i++)
            spawnFlake();
        
        // Pre-set positions of falling snow flakes
        xs = new int[20];
        ys = new int[20];
        for(int i = 0; i < this.xs.length; i++) {
            this.xs[i] = GameUtil.random(GameCanvas.displayWidth);
            this.ys[i] = GameUtil.random(GameCanvas.playHeight);
        }
    }
    
    /**
     * Frames are interleaved: even indices are left frames and odd indices are right frames, which
     * spawnFlake relies on.
     */
    private void loadFrames(String name1, String name2) {
        for(int i = 0; i < 4; i++) {
            Image img;
            img = GameUtil.loadImage(name1 + "_l0" + (i+1));
            this.images.addElement(img);
            img = GameUtil.loadImage(name2 + "_r0" + (i+1));
            this.images.addElement(img);
        }
    }
    
    /**
     * Adds a snow flake.
     */
    private void spawnFlake() {
        SnowFlake flake = new SnowFlake(this);
        
        int speed = 1;
        if(!paused) {
            if(GameUtil.random(10) == 5) speed = 1;
            else speed = (2 * GameCanvas.displayWidth / frameHeight) / 5;
            if(speed < 1) speed = 1;
        } else {
            // Example: playHeight 200 gives 512/200 = 2 added on each paused spawn.
            drift += 8 * 64 / GameCanvas.playHeight;
        }
        
        // Pick a random left frame
        int frameId = GameUtil.random(images.size() / 2);
        Image img = (Image) this.images.elementAt(frameId * 2);
        flake.left = img;
        if(frameId == 3) {
            GameUtil.random(speed);
        }
        
        // Pick a random right frame
        frameId = GameUtil.random(images.size() / 2);
        img = (Image) this.images.elementAt(frameId * 2 + 1);
        flake.right = img;
        if(frameId == 3) {
            GameUtil.random(speed);
        }

        // Insert flake
        this.flakes.insertElementAt(flake, 0);
    }
    
    public final void update() {
        // Advance the shared frame counter every third tick
        if (GameCanvas.instance.level.ticks % 3 == 0) { 
            // Ship.flashTimer is shared and is advanced from here.
            Ship.flashTimer = Ship.flashTimer + 1;
        }

        for(int i = 0; i < xs.length; i++) {
            // Update falling flakes
            if (i < xs.length / 2) {
                // The first half moves 2 px every tick and the second half every other tick, which
                // gives two depths.
                ys[i] = ys[i] + 2;
                
            // Update second half of flakes in different timing
            } else {
                if(GameCanvas.instance.level.ticks % 2 == 0)
                    ys[i] = ys[i] + 2;
            }

            // Recycle
            if(ys[i] > GameCanvas.playHeight) {
                // Once past the play area, the flake restarts at the top with a new x.
                xs[i] = GameUtil.random(GameCanvas.displayWidth);
                ys[i] = 0;
            }
        }
        
        scrollY = scrollY + 2;
        
        // After each full tile of scroll, one flake is added and the last is dropped, so the list
        // never grows.
        if (scrollY >= tileHeight) {
            spawnFlake();
            flakes.setSize(flakes.size() - 1);
            scrollY = 0;
        }
    }
    
    public final void render(Graphics g) {
        // Draw falling snow flakes
        g.setColor(0xffffff);
        for(int i = 0; i < xs.length; i++) {
            // The color switches to gray at the same midpoint that update uses for the slower
            // half.
            if(i == xs.length / 2) {
                g.setColor(0x808080);
            }
            
            // Identical endpoints draw a single pixel.
            g.drawLine(xs[i], ys[i], xs[i], ys[i]);
        }
        
        // For each flake: row 0 comes in above the top, and the rows move down by scrollY
        for(int i = 0; i < this.flakes.size(); i++) {
            SnowFlake flake = (SnowFlake) this.flakes.elementAt(i);
            int y = (i - 1) * tileHeight + scrollY;
            g.drawImage(flake.left, 0, y, Graphics.LEFT | Graphics.TOP);
            g.drawImage(flake.right, GameCanvas.displayWidth, y, Graphics.RIGHT | Graphics.TOP);
        }
    }
}
