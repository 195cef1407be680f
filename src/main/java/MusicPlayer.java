/*
 * Wraps one media Player for the looping title tune. Muting stops and closes the player, and
 * unmuting goes back through play, which reloads the resource when no player exists. close
 * releases the player at shutdown.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MusicPlayer {

    private Player player = null;
    public boolean muted = false;

    public MusicPlayer() {
    }

    public void toggleMute() {

        if (muted == false) {
            muted = true;
            this.stop();
        } else {
            muted = false;
            this.play(-1);
        }
    }

    public void load(String filename, String type) {
        try {
            if (player != null) {
                player.deallocate();
                player.close();
            }
            // Resources are read from the /res/ folder on the class path.
            player = Manager.createPlayer(this.getClass().getResourceAsStream("/res/" + filename), type);
            player.prefetch();
        } catch (Exception e) {
            // A failed load leaves player null, so the next play tries again.
            if (player != null) {
                player.close();
                player = null;
            }
            System.err.println("Problem creating player");
        }
    }

    public void play(int loop) {
        if (player == null) {
            this.load("1.mid", "audio/midi");
        }
        if (player == null) {
            return;
        }
        if (muted == true) {
            return;
        }
        try {
            // Stopped first because a started player rejects setLoopCount.
            player.stop();
            player.setLoopCount(loop);
            player.start();
        } catch (Exception e) {
            System.out.println("Error start playing music");
        }
    }

    public void stop() {
        try {
            if (player != null) {
                player.stop();
                // Closed rather than paused, so the next play loads the file again from the start.
                player.close();
                player = null;
            }
        } catch (Exception e) {
        }
    }

    public void close() {
        if (player != null) {
            player.deallocate();
            player.close();
            player = null;
        }
    }
}
