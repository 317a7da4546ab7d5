/*
 * A MIDlet that builds the shared GameCanvas instance, hands it the display and keeps progress in
 * the static saved array across pause and exit.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Rebels
extends MIDlet
{
    public static int[] saved;
    /**
     * The same array as saved, under the names that GameCanvas and MenuScreen read.
     */
    public static int[] options, settings;

    public Rebels()
    {
        GameCanvas.midlet = this;
        GameCanvas.display = Display.getDisplay(this);
        
        GameCanvas.instance = new GameCanvas();
        GameCanvas.instance.loadOptions();
        
        GameCanvas.instance.setScreen(0, 0);
    }
    
    public final void startApp()
    {
        GameCanvas.loadSounds();
        GameCanvas.instance.loadInitials();
    }
    
    public final void pauseApp()
    {
        GameCanvas.instance.saveOptions();
        GameCanvas.instance.loadOptions();
    }
    
    public final void destroyApp(boolean unconditional)
    {
        // Stage, round, score and lives are copied into slots 4 to 7 before saveOptions runs.
        saved[4] = GameCanvas.instance.stage;
        saved[5] = GameCanvas.instance.round;
        saved[6] = GameCanvas.instance.score;
        saved[7] = GameCanvas.instance.lives;

        GameCanvas.instance.saveOptions();    
        GameCanvas.instance.stopRequested = true;
        GameCanvas.instance.gameThread = null;
        notifyDestroyed();
    }
    
    static {
        // These are the defaults. options and settings refer to this same array, so a write under
        // any name shows under the others. Ship reads slot 8 as the ship type and slot 2 as the
        // auto-fire switch.
        int[] saved = { 1, 0, 0, 0, 1, 1, 0, 3, 0 };
        Rebels.saved = saved;
        options = settings = saved;
    }
}
