import javax.microedition.lcdui.Graphics;

/**
 * Enemy sprite class, also used for pickups.
 */
public final class Enemy extends MovingSprite {
    // store the value necessary to increment the score.
    private int scoreValue = 10;
    public boolean dead;        // enemy is dead?. 
    public int health = 10;     // enemy's health.
    public int maxHealth = health;
    public boolean remove;      // if enemy's should be clear.
    private int shotDelay;      // ticks between shots.
    public int type;            // enemy's type; 6 and above are pickups.

    public Enemy(int side, int type, int pattern, int speed) {
        super(side, pattern, speed);
        setType(type);
    }

    /**
     * Prepares the type of enemy on screen.
     *
     * @param type Identifier for the enemy on screen.
     */
    private void setType(int type) {
        // Types 0, 1 and the pickups keep the default health of 10. Types 2 to 5 scale with the
        // stage; for example, type 4 at stage 3 has 36.
        this.type = type;
        switch (type) {
            case 0:
                loadFrames(2, 13, 14, -1);
                break;
            case 1:
                loadFrames(2, 24, 25, -1);
                break;
            case 2:
                this.health = (6 * GameCanvas.instance.stage);
                this.maxHealth = health;
                loadFrames(2, 26, 27, -1);
                break;
            case 3:
                this.health = (6 * GameCanvas.instance.stage);
                this.maxHealth = health;
                loadFrames(2, 28, 29, -1);
                break;
            case 4:
                loadFrames(2, 36, 37, -1);
                this.health = (12 * GameCanvas.instance.stage);
                this.maxHealth = health;
                break;
            case 5:
                this.health = (7 * GameCanvas.instance.stage);
                this.maxHealth = health;
                loadFrames(2, 38, 39, -1);
                break;
            // Unknown types load no frames. Each case breaks, so the position of default does not
            // matter.
            default:
                break;
            case 6:
                loadFrames(1, 31, -1, -1);
                break;
            case 7:
                loadFrames(1, 32, -1, -1);
                break;
            case 8:
                loadFrames(1, 33, -1, -1);
                break;
            case 9:
                loadFrames(1, 34, -1, -1);
                break;
            case 10:
                loadFrames(1, 30, -1, -1);
                break;
            case 11:
                loadFrames(1, 35, -1, -1);
                break;
        }

        // The local variable shadows the field. fireTime is 14 at stage 1 and clamps to 10 from
        // stage 2 on. The sum is used as a modulus in update, so it must stay above zero.
        int shotDelay = 10 - GameUtil.random(10);
        int fireTime = 20 - (GameCanvas.instance.stage * 6);

        if (fireTime < 10)
            fireTime = 10;

        this.shotDelay = (shotDelay + fireTime);
        // The score goes up for every enemy created, pickups included.
        GameCanvas.instance.score++;
    }

    /**
     * Draws the enemy sprite, with a health bar for enemies
     * or a blinking ring for pickups.
     *
     * @param g The graphics pipe on screen.
     */
    public final void paint(Graphics g) {
        super.paint(g);
        if (type >= 6) {
            int r = 0;
            // tick % 8 of 5 to 7 draws the larger yellow ring; the other five ticks draw the
            // smaller red one.
            if (GameCanvas.instance.level.ticks % 8 > 4) {
                g.setColor(0xffff44);
                r = 2 * halfWidth + 4;
            } else {
                g.setColor(0xff7777);
                r = 2 * halfWidth + 2;
            }
            g.drawArc(posX - r, posY - r, 2 * r, 2 * r, 0, 360);
            return;
        }
        if (!dead) {
            // The bar turns red below half of maxHealth.
            if (health < maxHealth / 2) {
                g.setColor(0xff0000);
            } else {
                g.setColor(0xff00);
            }
            if (maxHealth > health / 2) {
                // The bar is as many pixels wide as the current health, centered 15 px above the
                // sprite.
                g.setClip(posX - (health / 2), (posY - 15), health, 1);
            }
            g.fillRect(posX - (health / 2), (posY - 15), health, 1);
            // Restores a clip of 178x220.
            g.setClip(0, 0, 178, 220);
        }
    }

    /**
     * Updates the enemy's position, and checks for collisions.
     */
    public final void update() {
        // Advances one frame every 4 ticks and wraps to 0.
        if (GameCanvas.instance.level.ticks % 4 == 0) {
            if (frame < frames.length - 1)
                frame++;
            else
                frame = 0;
        }

        super.update();

        // Create new missile - check shot delay timing.
        if (GameCanvas.instance.level.ticks % shotDelay == 0 && type < 6 && !dead) {
            // Pickups and exploding enemies never fire. movement is passed as the missile's mode.
            int movement = 0;
            // Passed as the missile's speed; the sign sets the direction.
            int direction = 5;

            // From stage 2 on, aim vertically towards the player
            if (GameCanvas.instance.stage >= 2) {
                //  If player is above the enemy
                if (GameCanvas.instance.ship.posY < posY) {
                    // Move missiles upwards towards the player
                    direction = -5;
                }

                // In later stages, depending on the lives left,
                // enemies may also shoot sideways.
                if ((GameCanvas.instance.stage >= 4 && GameCanvas.instance.lives == 3) ||
                    (GameCanvas.instance.stage >= 6 && GameCanvas.instance.lives == 2) ||
                    GameCanvas.instance.stage >= 8) {
                    // Squares are compared to avoid abs or sqrt. Example: dx 30 and dy 10 give 900
                    // > 100, so the shot goes sideways.
                    int dx = (GameCanvas.instance.ship.posX - posX);
                    int dy = (GameCanvas.instance.ship.posY - posY);
                    //  calc difference between player and enemy.
                    if (dx * dx > dy * dy) {
                        //  Player is farther away horizontally - shoot
                        movement = 1;
                        // sideways.
                        if (GameCanvas.instance.ship.posX < posX) {
                            //  If player is to the left, shoot to the left.
                            direction = -5;
                        }
                    }
                }
            }

            //  Fire the missile.
            Missile missile;
            missile = new Missile(posX, posY, 15, movement, true, direction);
            GameCanvas.instance.level.missiles.add(missile);
        }

        if (!dead) {
            Ship player = GameCanvas.instance.ship;
            int margin = 0;

            //  If the shield is active, widen the hit margin
            if (player.shieldTimer != -1) {
                // Matches the widened margin Missile uses while shieldTimer is active.
                margin = 4;
            }
            // Check if enemy hit player
            if (!player.dying) {
                // If within range of player, we have a hit...
                if (GameUtil.intersects(left, top, right, bottom, player.left - margin, player.top - margin, player.right + margin, player.bottom + margin)) {
                    if (type < 6) {
                        // Damage the player unless the shield is active.
                        if (player.shieldTimer == -1) {
                            // Contact damage is twice the enemy's remaining health; an enemy with
                            // 12 health deals 24.
                            player.health -= (health * 2);
                            if (player.health <= 0) {
                                player.die();
                            }
                        }
                    } else if (type == 6) {
                        // Shield pickup.
                        player.shieldTimer = 200;
                    } else if (type == 7) {
                        // Extra life
                        GameCanvas.instance.lives++;
                        // Lives are capped at 3.
                        if (GameCanvas.instance.lives > 3) {
                            GameCanvas.instance.lives = 3;
                        }
                    } else if (type == 8) {
                        // Heal
                        player.health = 100;
                    } else if (type == 9) {
                        // Gun pickup
                        GameCanvas.instance.round++;
                        // round is capped at 6.
                        if (GameCanvas.instance.round >= 6) {
                            GameCanvas.instance.round = 6;
                        }
                    } else if (type == 10) {
                        // Shockwave recharge
                        player.chargeCooldown = 0;
                    } else if (type == 11) {
                        // Give points
                        GameCanvas.instance.score = GameCanvas.instance.score + 1000 + 150 * GameCanvas.instance.stage;
                    }

                    // Any contact consumes the enemy or pickup; pickups give no death score.
                    die();
                }
            }
        }

        // Check if/nearby shockwave effect
        if (GameCanvas.instance.ship.chargeLevel != -1) {
            int dx = posX - GameCanvas.instance.ship.posX;
            dx *= dx;

            int dy = posY - GameCanvas.instance.ship.posY;
            dy *= dy;

            int radius2 = (GameCanvas.instance.ship.chargeLevel *
                GameCanvas.displayWidth / 200);
            radius2 *= radius2;

            // The shockwave kills regardless of health, pickups included.
            if (dx + dy < radius2 && !dead) {
                die();
            }
        }

        // If remove is true, or enemy is no longer on screen,
        // clear current enemy's.
        remove = remove || !isOnScreen() || (dead && frame == frames.length - 1);
    }

    /**
     * Explosion frames load only while the player is alive. The score is added on every call for
     * types below 6.
     */
    public final void die() {
        dead = true;
        // Set enemy's frame to explosion images.
        if (type < 6) {
            if (!GameCanvas.instance.ship.dying) {
                loadFrames(3, 20, 21, 22);
            }

            // Determine death score
            GameCanvas.instance.score += scoreValue;
        }
    }
}
