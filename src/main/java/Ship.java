/*
 * Models the player's ship, stepped once per tick by update and drawn by paint. update turns the
 * GameCanvas key bitmask into a velocity that decays over time and pushes the ship off the boss
 * hull. It keeps the ship inside the play area, fires automatically through shoot, starts the
 * charge, counts down its timers and calls die once health runs out. The static shipType, read
 * from Rebels.saved[8], selects the frames and the per-type entries of the speed, glow and fire
 * tables. die and the dying branch of update share the dead and dying flags.
 */
import javax.microedition.lcdui.Graphics;

public final class Ship
extends Sprite
{
    public int health;
    public boolean dead;
    public boolean dying;
    static int snowVariant;
    static int flashTimer;
    private int velX;
    private int velY;
    public int chargeLevel;
    public int chargeCooldown;
    public int shieldTimer;
    public static int shipType;
    public static int leftFrame;
    public static int rightFrame;
    public static int idleFrame;
    public final int[] fireOffsets;
    public final int[] moveSpeeds;
    public final int[] glowColors;
    public final int[] glowRates;
    public static final int[] shotDamage;
    public static final int[] hitDamage;
    
    public Ship() {
        health = 100;
        velX = 0;
        velY = 0;
        chargeLevel = -1;
        chargeCooldown = 0;
        shieldTimer = -1;
        fireOffsets = new int[] { 0, 46, 40 };
        moveSpeeds = new int[] { 4, 3, 2 };
        glowColors = new int[] { 0x02FF14, 0xED0717, 0x02E4FF };
        glowRates = new int[] { 2, 3, 5 };
        // Clearing the key bitmask stops a key held on the previous screen from moving the new
        // ship.
        GameCanvas.pressedKeysBitmask = 0;
        Ship.shipType = Rebels.saved[8];
        // Type 0, 1 and 2 each pick their own frames; any other value leaves the static frame
        // fields as they were.
        switch (Ship.shipType) {
            case 0: {
                Ship.leftFrame = 78;
                Ship.rightFrame = 79;
                Ship.idleFrame = 41;
                break;
            }
            case 1: {
                Ship.leftFrame = 76;
                Ship.rightFrame = 77;
                Ship.idleFrame = 12;
                break;
            }
            case 2: {
                Ship.leftFrame = 80;
                Ship.rightFrame = 81;
                Ship.idleFrame = 42;
                break;
            }
        }
        loadFrames(1, Ship.idleFrame, -1, -1);
        reset();
    }
    
    public final void reset() {
        dying = false;
        velY = 0;
        velX = 0;
        chargeCooldown = 0;
        shieldTimer = -1;
        Ship.flashTimer = 0;
        setPosition(GameCanvas.halfWidth, 3 * GameCanvas.quarterPlayHeight);
    }
    
    public final void paint(final Graphics g) {
        if (chargeLevel != -1) {
            // Subtraction binds before the shift, so the result is a green level. For type 0 (rate
            // 2) at chargeLevel 50, 255-100 = 155 gives 0x9B00.
            g.setColor(255 - glowRates[Ship.shipType] * chargeLevel << 8);
            // The charge rings grow with chargeLevel. With displayWidth 176, level 10 gives an
            // outer radius of 3 and level 100 gives 83; the middle and inner rings are 3/4 and 1/2
            // of it.
            final int outer = chargeLevel * GameCanvas.displayWidth / 200 - 5;
            g.drawArc(posX - outer, posY - outer, 2 * outer, 2 * outer, 0, 360);
            final int middle = 3 * outer / 4;
            g.drawArc(posX - middle, posY - middle, 2 * middle, 2 * middle, 0, 360);
            final int inner = outer / 2;
            g.drawArc(posX - inner, posY - inner, 2 * inner, 2 * inner, 0, 360);
        }
        // With shieldTimer at -1, -1 % 6 is -1, so no ring is drawn. While counting down from above
        // 30 the ring shows steadily, then 3 of every 6 ticks.
        if (shieldTimer > 30 || shieldTimer % 6 > 2) {
            g.setColor(glowColors[Ship.shipType]);
            final int radius = 2 * halfWidth;
            g.drawArc(posX - radius, posY - radius, 2 * radius, 2 * radius, 0, 360);
        }
        super.paint(g);
    }
    
    public final void shoot() {
        // Firing depends on round. Round 0 fires nothing. From round 1 a single shot fires every
        // 5th tick, from round 3 a pair every 5th tick, and from round 5 another single every 4th
        // tick. Higher rounds swap the image. At round 6 on tick 20, all three checks pass and
        // four missiles are added.
        int mode = 0;
        int image = 0;
        if (GameCanvas.instance.round >= 1 && GameCanvas.instance.level.elapsed % 5 == 0) {
            image = 16 + fireOffsets[Ship.shipType];
            if (GameCanvas.instance.round >= 2) {
                image = 15 + fireOffsets[Ship.shipType];
            }
            final Missile missile = new Missile(posX, posY, image, 0, false, -5);
            GameCanvas.instance.level.missiles.add(missile);
        }
        if (GameCanvas.instance.round >= 3 && GameCanvas.instance.level.elapsed % 5 == 0) {
            image = 16 + fireOffsets[Ship.shipType];
            if (GameCanvas.instance.round >= 4) {
                image = 18 + fireOffsets[Ship.shipType];
            }
            mode = 1;
            final Missile missile2 = new Missile(posX, posY, image, mode, false, -5);
            GameCanvas.instance.level.missiles.add(missile2);
            final Missile missile3 = new Missile(posX, posY, image, mode, false, 5);
            GameCanvas.instance.level.missiles.add(missile3);
        }
        if (GameCanvas.instance.round >= 5 && GameCanvas.instance.level.elapsed % 4 == 0) {
            image = 16 + fireOffsets[Ship.shipType];
            if (GameCanvas.instance.round >= 6) {
                image = 17 + fireOffsets[Ship.shipType];
            }
            final Missile missile4 = new Missile(posX, posY, image, 0, false, 5);
            GameCanvas.instance.level.missiles.add(missile4);
        }
    }
    
    public final void update() {
        if (!dying) {
            // Only one key is acted on per tick, tested in the order 0x4, 0x20, 0x40, 0x2, so a
            // horizontal key masks a vertical one. A vertical key keeps the last frame.
            if ((GameCanvas.pressedKeysBitmask & 0x4) != 0x0) {
                // The speed is doubled from moveSpeeds: type 0 moves at ±8 and type 2 at ±4.
                velX = -2 * moveSpeeds[Ship.shipType];
                loadFrames(1, leftFrame, -1, -1);
            }
            else if ((GameCanvas.pressedKeysBitmask & 0x20) != 0x0) {
                velX = 2 * moveSpeeds[Ship.shipType];
                loadFrames(1, 77, -1, -1);
                loadFrames(1, rightFrame, -1, -1);
            }
            else if ((GameCanvas.pressedKeysBitmask & 0x40) != 0x0) {
                velY = 2 * moveSpeeds[Ship.shipType];
            }
            else if ((GameCanvas.pressedKeysBitmask & 0x2) != 0x0) {
                velY = -2 * moveSpeeds[Ship.shipType];
            }
            else {
                loadFrames(1, idleFrame, -1, -1);
            }
            // velocity decays by one every other tick
            if (GameCanvas.instance.level.elapsed % 2 == 0) {
                if (velX > 0) {
                    --velX;
                }
                else if (velX < 0) {
                    ++velX;
                }
                if (velY > 0) {
                    --velY;
                }
                else if (velY < 0) {
                    ++velY;
                }
            }
        }
        else {
            // Once the explosion frames from die are loaded, a frame is added every 4th tick until
            // the last one, with a vibration each tick until then. The ship rises 4 pixels per
            // tick.
            if (dead && frame < frames.length - 1) {
                if (GameCanvas.instance.level.elapsed % 4 == 0) {
                    ++frame;
                }
                GameCanvas.vibrate(600);
            }
            velX = 0;
            velY = -4;
        }
        setPosition(posX + velX, posY + velY);
        // pushed back down when overlapping the boss hull
        Enemy2 boss;
        // The boss hull is tested as two rectangles, a narrower full-height one inset 14 on each
        // side and a full-width one ending 13 above the bottom. An overlap with either pushes the
        // ship 4 pixels down.
        if ((boss = GameCanvas.instance.level.boss) != null && !boss.destroyed && (GameUtil.intersects(left, top, right, bottom, boss.left + 14, boss.top, boss.right - 14, boss.bottom - 3) || GameUtil.intersects(left, top, right, bottom, boss.left, boss.top, boss.right, boss.bottom - 13))) {
            setPosition(posX, posY + 4);
        }
        if (dying) {
            // While dying, the ship drifts one pixel per tick toward the horizontal centre.
            if (posX < GameCanvas.halfWidth) {
                setPosition(posX + 1, posY);
            }
            else if (posX > GameCanvas.halfWidth) {
                setPosition(posX - 1, posY);
            }
        }
        // keep the ship inside the play area
        if (left < 0) {
            setPosition(halfWidth, posY);
        }
        if (right > GameCanvas.displayWidth) {
            setPosition(GameCanvas.displayWidth - halfWidth, posY);
        }
        // The 50-pixel top limit is skipped while dying, so the ship can rise off the top.
        if (top < 50 && !dying) {
            setPosition(posX, halfHeight + 50);
        }
        if (bottom > GameCanvas.playHeight) {
            setPosition(posX, GameCanvas.playHeight - halfHeight);
        }
        if (!dying) {
            // Auto-fire runs unless saved[2] is 1, and only while shieldTimer is -1.
            if (shieldTimer == -1 && Rebels.saved[2] != 1) {
                shoot();
            }
            if ((GameCanvas.pressedKeysBitmask & GameCanvas.empKeyMask) != 0x0) {
                startCharge();
            }
        }
        // A charge runs from 10 up to 100 in steps of 10 and then resets to -1.
        if (chargeLevel != -1) {
            chargeLevel += 10;
            if (chargeLevel > 100) {
                chargeLevel = -1;
            }
        }
        // The cooldown set by startCharge counts down only once the charge has ended, so it lasts
        // 250 ticks beyond the charge.
        if (chargeCooldown > 0 && chargeLevel == -1) {
            --chargeCooldown;
        }
        if (shieldTimer != -1) {
            --shieldTimer;
        }
        // Calling die every tick at zero health is harmless, because die returns early once dead
        // is set.
        if (health <= 0) {
            die();
        }
    }
    
    public final void die() {
        // The guard means lives is decremented only once per death.
        if (dead) {
            return;
        }
        // The explosion frames replace the ship frame, and frame restarts at 0 so update can step
        // through them.
        loadFrames(3, 20, 21, 22);
        frame = 0;
        GameCanvas.instance.lives--;
        GameCanvas.instance.level.flashTime = 25;
        // Message 15 is shown while lives remain and message 18 when none do, for 30 ticks.
        if (GameCanvas.instance.lives > 0) {
            GameCanvas.instance.level.message = Strings.getString(15);
        }
        else {
            GameCanvas.instance.level.message = Strings.getString(18);
        }
        GameCanvas.instance.level.messageTimer = 30;
        dead = true;
        dying = true;
    }
    
    private void startCharge() {
        // Ignored while charging or cooling down. shieldTimer is reset to -1 so auto-fire carries
        // on.
        if (chargeCooldown == 0 && chargeLevel == -1) {
            chargeLevel = 0;
            chargeCooldown = 250;
            shieldTimer = -1;
            return;
        }
    }
    
    static {
        shotDamage = new int[] { 4, 5, 6 };
        hitDamage = new int[] { 18, 18, 12 };
    }
}
