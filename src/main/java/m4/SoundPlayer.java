package m4;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Holds the sound being played, so that it can be stopped.
 */
public final class SoundPlayer {
    private static SoundPlayer instance;
    private MediaPlayer player;

    private SoundPlayer() {
    }

    public static synchronized SoundPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    /**
     * Stops and releases the player, if there is one.
     */
    public synchronized void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
