/*
 * Boss ship that lowers itself onto the screen and then runs its attack pattern from the level's
 * tick counter. While ammo lasts it asks the level's spawner for escort waves. Once ammo is spent
 * it fires missiles and sweeps a horizontal beam that drains the player ship's health. The
 * constructor reads GameCanvas.instance.stage, so the canvas and its stage must exist first. onHit
 * lowers energy, update marks the boss destroyed when energy reaches zero, and paint then plays an
 * explosion driven by deathTimer.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Вражеский корабль.
 */
public final class Enemy2 extends Sprite {
  
    /**
     * Starts at 1000, which is also the full length of the health bar. onHit removes 10 or 20 per
     * hit, so the boss takes 100 or 50 hits.
     */
    public int energy = 1000;

    public boolean destroyed = false;
    /**
     * Four particles stored as triples of x, y and image index. An index of -1 marks an idle slot.
     */
    int[] particleStates =  {-1, -1, -1,  -1, -1, -1,  -1, -1, -1,  -1, -1, -1};

    private int ticks;
    private int waveInterval = 20;
    private int fireInterval = 10;
    private boolean active = false;
    private int deathTimer = 0;
    private boolean moveRight = true;
    /**
     * Four x,y pairs measured from left/top, read as MISSILE_OFFSETS[gun * 2] and [gun * 2 + 1],
     * one pair per gun.
     */
    private final int[] MISSILE_OFFSETS =  {4, 12, 17, 19, 32, 19, 46, 12};
    private final int[] EXTRA_MISSILE_OFFSET =  {
      0, -2
    };
    private int maxEscorts = 3;
    /**
     * -1 means no beam. Any other value is the screen row the beam occupies this tick.
     */
    private int beamY = -1;
      
    /**
     * Counts the escort waves still to request. The gun, extra-missile and beam attacks all wait
     * until this reaches 0.
     */
    private int ammo = 10;

    public Enemy2() {
      loadFrames(1, 40, (-1), (-1));
      

      // Starts horizontally centred at posY -halfHeight. update then lowers it by one pixel per
      // call until posY reaches halfHeight + 4.
      setPosition(GameCanvas.displayWidth / 2, -halfHeight);
      // Difficulty scales with the stage. At stage 1: 3 escorts, ammo 5, waveInterval 20,
      // fireInterval 10. At stage 4: 6 escorts, ammo capped at 30, waveInterval 14, fireInterval 9.
      maxEscorts = 3 + GameCanvas.instance.stage - 1;
      // The cap of 7 is first reached at stage 5 (3 + 5 - 1).
      if (maxEscorts > 7) {
        maxEscorts = 7;
      }
      ammo = 5 + 10 * (GameCanvas.instance.stage - 1);
      if (ammo > 30) {
        ammo = 30;
      }
      waveInterval = 20 - 2 * (GameCanvas.instance.stage - 1);
      // The floor of 8 is reached at stage 7 (20 - 2 * 6).
      if (waveInterval < 8) {
        waveInterval = 8;
      }
      // Integer division lowers the interval once every two stages, reaching the floor of 5 at
      // stage 11.
      fireInterval = 10 - ((GameCanvas.instance.stage - 1) / 2);
      if (fireInterval < 5) {
        fireInterval = 5;
      }
    }

    public final void paint(Graphics g) {
      // A destroyed boss is drawn with its explosion for 10 ticks, then no more.
      if (deathTimer >= 10) {
        return;
      }
      super.paint(g);
      // The multiplication happens before the division so integer precision is kept. For example,
      // halfWidth 20 and energy 500 give len = 40 * 500 / 1000 = 20, half the bar.
      if (energy <= 1000) {
            // полоска энергии над кораблём
            g.setColor(0xBBDD);
        int len = (halfWidth * 2)*energy /1000;
        g.drawLine(left, top - 3, left + len , top - 3);
      }
      // Particles start once energy drops below 20, before update sets destroyed at energy 0 or
      // less.
      if (energy < 20) {
        if (deathTimer < 10) {
              // частицы взрыва вокруг корабля
              for (int i = 0; i < particleStates.length; i +=  3) {
                  // Particles advance only on even level ticks, so each image frame is held for
                  // two ticks.
                  if (GameCanvas.instance.level.ticks % 2 == 0) {
                      // A slot is reseeded when idle or once its index passes 22. Reseeding only
                      // happens while deathTimer is 0. After destruction, finished slots go idle,
                      // so the burst dies out.
                      if (particleStates[i + 2] == -1  ||  particleStates[i + 2] >= 22) {
                          if (deathTimer == 0) {
                          // The particle is placed at random within the ship's box, widened by 5
                          // pixels on each side.
                          particleStates[i] = left - 5 + GameUtil.random((halfWidth * 2) + 10); 
                          particleStates[i + 1] = top + GameUtil.random(halfHeight * 2) - 5; 
                          particleStates[i + 2] = 20 + GameUtil.random(3);
                        } else {
                            particleStates[i + 2] = -1;
                        }
                      } else 
                          particleStates[i + 2]++;
                  }
                  if (particleStates[i + 2] != -1) {
                      g.drawImage(ImageTable.images[particleStates[i + 2]],  particleStates[i],  particleStates[i + 1], Graphics.TOP | Graphics.LEFT);
                  }
              }
        } else return;
      }
    }

    public final void update() {
      // A destroyed boss only advances deathTimer, which paint uses to end the explosion.
      if (destroyed) {
        deathTimer++;
        return;
      } else if (posY < halfHeight + 4) {
        setPosition(posX, posY + 1);
        return;
      } else 
        active = true;
      
      // ticks counts updates after arrival. Calls with ticks below 10 return here, giving a short
      // pause before any attack.
      ticks++;
      
      if (ticks < 10) {
        return;
      }

      // Touching either screen edge reverses the drift direction on this tick.
      if (left <= 0  ||  right >= GameCanvas.displayWidth) {
        moveRight = !moveRight;
      }
      int step = 1;
      // Sideways drift only happens from stage 3 on.
      if (GameCanvas.instance.stage > 2) {
        setPosition(posX + (moveRight ?  step:  -step), posY);
      }
      if (GameCanvas.instance.level.ticks % waveInterval == 0) {
        // A wave is only requested when the spawner holds no more than maxEscorts items. Each
        // request uses up one unit of ammo.
        if (ammo > 0  &&  GameCanvas.instance.level.spawner.items.size() <= maxEscorts) {
            GameUtil.random(4);
            GameCanvas.instance.level.spawner.configure(7, 10, 3, 6 + GameUtil.random(2), 1, -2);
            ammo--;
        }
      }
      if (GameCanvas.instance.level.ticks % fireInterval == 0  &&  
              ammo <=  0) {
          int gun = GameUtil.random(4);
          // Fires from one of the four gun offsets, chosen with GameUtil.random(4).
          Missile m = new Missile(left + MISSILE_OFFSETS[gun * 2], top + MISSILE_OFFSETS[gun * 2 +  1], 15, 0, true, 2);
          GameCanvas.instance.level.missiles.add(m);
      }
      // From stage 6, an extra missile leaves the boss's centre on every 4th tick within ticks 51
      // to 69 of each 70-tick cycle.
      if (GameCanvas.instance.level.ticks % 70 > 50  &&  
              GameCanvas.instance.level.ticks % 4 == 0 &&  
              ammo <=  0 && 
              GameCanvas.instance.stage > 5) {
          Missile m = new Missile(posX + EXTRA_MISSILE_OFFSET[0], posY + EXTRA_MISSILE_OFFSET[1], 18, 0, true, 3);
          GameCanvas.instance.level.missiles.add(m);
      }
      // This window sets how much of each 140-tick cycle the beam covers. Stage 1 gives 0, so the
      // beam runs on ticks 71 to 139. Stage 3 gives 20, so it runs on ticks 51 to 139. The cap of
      // 50 is reached at stage 6.
      int beamWindow = 10 * (GameCanvas.instance.stage - 1);
      if (beamWindow > 50) {
        beamWindow = 50;
      }
      // Update bomb position
      if (GameCanvas.instance.level.ticks % (2 * 70) > 70 - beamWindow &&  ammo <=  0) {
        // Within the window the beam jumps to a new random row inside the boss's height every 10
        // ticks.
        if (GameCanvas.instance.level.ticks % 10 == 0) {
          beamY = top + GameUtil.random(2 * halfHeight);
        }
      } else 
        beamY = -1;
      // луч на высоте beamY отнимает здоровье у корабля игрока
      Ship s = GameCanvas.instance.ship;
      // Strictly inside the player's ship and only when its shieldTimer is -1. Each such tick costs
      // 2 health.
      if (beamY != -1  &&  s.shieldTimer == -1  &&  beamY > s.top  &&  beamY < s.bottom) {
        s.health -= 2;
      }
      if (this.energy <= 0) {
        destroyed = true;
        // Destruction also clears the escorts through the spawner's killAll.
        GameCanvas.instance.level.spawner.killAll();
      }
    }

    public final void onHit() {
      // Hits during the entry descent do no damage and give no score.
      if (!active) {
        return;
      }
      int energyLoss =  10;
      // From round 2 on, each hit does double damage.
      if (GameCanvas.instance.round > 1) {
        energyLoss = 20;
      }
      energy -= energyLoss;
      GameCanvas.instance.score += 3;
    }
}
