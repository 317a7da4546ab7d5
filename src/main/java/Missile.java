/*
 * Each tick a missile moves through the MovingSprite update and then checks for collisions,
 * depending on targetsPlayer. A player missile checks every live non-pickup enemy in the spawner
 * and also the boss. An enemy missile checks the player ship, using a box that the shield widens.
 * A hit, being inside the ship's shockwave radius, or leaving the screen sets hit, and
 * MissileManager then drops the missile on its next update. The damage is read from
 * Ship.shotDamage for the current shipType at construction and is applied only to enemies.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Missile sprite fired by the player or by enemies.
 */
public final class Missile extends MovingSprite {
    public boolean targetsPlayer;
    public boolean hit;
    private int damage;

    public Missile(int x, int y, int image, int mode, boolean targetsPlayer, int speed) {
        super(x, y, mode, speed, -1);
        this.damage = Ship.shotDamage[Ship.shipType];
        this.targetsPlayer = targetsPlayer;
        loadFrames(1, image, -1, -1);
    }

    public final void update() {
        super.update();
        Ship player = GameCanvas.instance.ship;
        if (!targetsPlayer) {
            int count = GameCanvas.instance.level.spawner.items.size();

            // Check if hits any enemies
            Enemy enemy;
            // The loop does not stop at the first hit, so a missile overlapping two enemies
            // damages both on the same tick.
            for (int i = 0; i < count; i++) {
                enemy = (Enemy) GameCanvas.instance.level.spawner.items.elementAt(i);
                if (enemy.type < 6 && !enemy.dead) {
                    if (GameUtil.intersects(left, top, right, bottom, enemy.left, enemy.top, enemy.right, enemy.bottom)) {
                        hit = true;
                        // A missile whose hit was already set can still deal damage on this tick,
                        // because MissileManager only removes it on its next pass.
                        enemy.health -= damage;
                        GameCanvas.playEffect(5, 1);
                        if (enemy.health <= 0) {
                            enemy.die();
                        }
                    }
                }
            }

            // Check if hits boss enemy
            Enemy2 boss = GameCanvas.instance.level.boss;
            if (boss != null) {
                // The boss box is trimmed by 5 pixels at the bottom, so shots grazing its lower
                // edge miss.
                if (GameUtil.intersects(left, top, right, bottom, boss.left, boss.top, boss.right, boss.bottom - 5)) {
                    boss.onHit();
                    hit = true;
                }
            }
        } else {
            // While shieldTimer is active, the player's box grows by 4 pixels on each side, so the
            // missile is absorbed earlier but does no damage.
            int margin = 0;
            if (player.shieldTimer != -1)
                margin = 4;

            // Check if hits player ship
            if (!player.dying) {
                if (GameUtil.intersects(left, top, right, bottom, player.left - margin, player.top - margin, player.right + margin, player.bottom + margin)) {
                    hit = true;
                    // A shielded ship absorbs the missile without losing health; enemy missiles
                    // use Ship.hitDamage, not this missile's damage.
                    if (player.shieldTimer == -1) {
                        player.health -= Ship.hitDamage[Ship.shipType];
                        if (player.health <= 0) {
                            player.die();
                        }
                    }
                }
            }
        }

        // Check if/nearby shockwave effect
        if (GameCanvas.instance.ship.chargeLevel != -1) {
            int dx = posX - GameCanvas.instance.ship.posX;
            dx *= dx;

            int dy = posY - GameCanvas.instance.ship.posY;
            dy *= dy;

            // The shockwave radius scales with the charge: chargeLevel 100 on a 176-pixel display
            // gives 100*176/200 = 88, squared 7744, and squared distances are compared so no
            // square root is needed.
            int radius2 = (GameCanvas.instance.ship.chargeLevel *
                GameCanvas.displayWidth / 200);
            radius2 *= radius2;

            if (dx + dy < radius2)
                hit = true;
        }

        hit = hit || !isOnScreen();
    }
}
