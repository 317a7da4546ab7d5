// Stand-in for the JSR-135 PlayerListener: MicroEmulator's MIDP 2.0 subset lacks STOPPED_AT_TIME.
package javax.microedition.media;

public interface PlayerListener {
    String STOPPED = "stopped";
    String STOPPED_AT_TIME = "stoppedAtTime";
    String END_OF_MEDIA = "endOfMedia";
    String ERROR = "error";

    void playerUpdate(Player player, String event, Object eventData);
}
