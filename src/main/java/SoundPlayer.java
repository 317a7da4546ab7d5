/*
 * SoundPlayer keeps one Player per entry of the sound-id array. Each Player is built from a
 * resource named after the id, trying MIDI first, then WAV, then MP3. setSounds must run before
 * playSound, since players is null until then. playSound stops holding the previously played
 * sound's resources, sets the loop count and a volume of 30, and starts the requested one. The
 * listener callbacks rewind a player when it stops and rebuild a player that reports an error.
 * Changes to current happen while holding this object's monitor.
 */
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener {
    private int[] soundIds;
    private Player[] players;
    /**
     * Index of the last started sound, or -1 when none has started since the players were
     * (re)built.
     */
    private int current;

    private boolean soundEnabled = true;
    private boolean vibrationEnabled = true;
    private boolean seekSupported = true;

    public SoundPlayer(GameCanvas game) {
        
    }

    public final void setSounds(int[] sounds) {
        // Closes the old players before the arrays are replaced, so their resources are not left
        // open.
        if(players != null) {
            this.releaseAll();
        }

        soundIds = sounds;
        players = new Player[soundIds.length];
        for(int i = 0; i < sounds.length; i++) {
            players[i] = null;
            players[i] = createPlayer(i);
        }
        current = -1;
    }

    private Player createPlayer(int soundID) {
        Player p = null;

        // Try midi first...
        try {
            // A missing resource or an unsupported content type throws, which moves on to the next
            // format; if all three fail, p stays null and playSound ignores that id.
            p = Manager.createPlayer(getClass().getResourceAsStream("/" + soundIds[soundID] + ".mid"), "audio/midi");
        } catch (Exception ex) {
            // Try wav next...
            try {
                p = Manager.createPlayer(this.getClass().getResourceAsStream("/" + soundIds[soundID] + ".wav"), "audio/x-wav");
            } catch (Exception ex2) {
                // Try loading mp3 next...
                try {
                    p = Manager.createPlayer(this.getClass().getResourceAsStream("/" + soundIds[soundID] + ".mp3"), "audio/mpeg");

                } catch (Exception ex3) {
                }
            }
        }

        if (p != null) {
            try {
                // Realizing up front makes start cheaper later. A player whose realize fails is
                // still returned, unlisted, and start will try to realize it again.
                p.realize();
                p.addPlayerListener(this);
            } catch (Exception ex2) {

            }
        }

        return p;
    }

    private void releaseAll() {
        for (int i = 0; i < players.length; i++) {
            try {
                // A null entry throws here and is swallowed, so the loop keeps closing the others.
                players[i].close();
            } catch (Exception ex) {
            }
        }

        current = -1;
    }

    public final void playSound(int id, int loops) {
        // Checks the flag and null before locking; id must be a valid index into players.
        if (!soundEnabled || this.players[id] == null)
            return;

        synchronized (this) {
            try {
                // If sounds are not the same
                if (current != id && current != -1) {
                    // Switching to a different sound deallocates the previous one; replaying the
                    // same id keeps its resources.
                    this.players[current].deallocate();
                }

                // The loops value goes straight to setLoopCount, where -1 means loop forever and 0
                // is rejected.
                players[id].setLoopCount(loops);
                // The level is on a 0 to 100 scale.
                setVolume(id, 30);

                players[id].start();
                current = id;
            } catch (Exception ex) {
            }
        }
    }

    public final void playerUpdate(Player p, String evt, Object time) {
        if (evt == PlayerListener.STOPPED || evt == PlayerListener.STOPPED_AT_TIME || evt == PlayerListener.END_OF_MEDIA) {
            synchronized (this) {
                // Rewind the player; stop trying once seeking is unsupported.
                try {
                    if (seekSupported) {
                        // Rewinding to 0 makes the next start play from the beginning. The first
                        // MediaException disables seeking for every later stop.
                        p.setMediaTime(0L);
                    }
                } catch (MediaException ex) {
                    seekSupported = false;
                } catch (Exception exc) {
                }

                // Wakes any thread waiting on this object's monitor.
                this.notifyAll();
            }

            return;
        }

        if (evt == PlayerListener.ERROR) {
            synchronized (this) {
                int sound = -1;
                // Checks the current player first, then searches. A player that reported an error
                // is closed and replaced with a fresh one.
                if (current != -1 && p == players[current]) {
                    sound = current;
                } else {
                    for (int i = 0; i < players.length; i++) {
                        if (p == players[i]) {
                            sound = i;
                            break;
                        }
                    }
                }

                if (sound > -1) {
                    // The failed player is closed and rebuilt in the same slot, so the next
                    // playSound gets a fresh instance.
                    p.close();
                    players[sound] = createPlayer(sound);
                }

                this.notifyAll();
            }

            return;
        }
    }

    public final void vibrate(int duration) {
        if (!vibrationEnabled)
            return;

        try {
            // Uses the static display to vibrate; a failure is ignored.
            GameCanvas.display.vibrate(duration);
        } catch (Exception ex) {

        }
    }

    public final void stopAll() {
        synchronized (this) {
            if (current > -1) {
                try {
                    // Only the last started sound is stopped; other players that are still looping
                    // are left alone.
                    this.players[current].stop();
                } catch (Exception ex) {
                }
            }
        }
    }

    private void setVolume(int id, int volume) {
        Player player = players[id];
        if (player == null)
            return;

        // Set the player's volume if it supports a volume control
        VolumeControl vc = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
        if (vc != null) {
            vc.setLevel(volume);
        }
    }
}
