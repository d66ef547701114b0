package app.media;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * A sound of the game: the WAV resource "/" + name + ".wav", played once or looped
 * (GameCanvas.playClip/stopClip hold the one that is playing).
 */
public final class SoundClip {
    private final String name;
    private final boolean loop;
    private Player player;

    public SoundClip(String name, boolean loop) {
        this.name = name;
        this.loop = loop;
    }

    /**
     * Open a new player for the sound; false when it cannot play (no file, no audio line).
     */
    public final boolean prepare() {
        // Any earlier player is closed first, so prepare can be called again without leaving one
        // open.
        stop();
        InputStream stream = null;
        try {
            stream = SoundClip.class.getResourceAsStream("/" + name + ".wav");
            if (stream == null) {
                return false;
            }
            // Realize and prefetch happen here so that start can begin at once. A failure in
            // either step closes the player through the catch.
            player = Manager.createPlayer(stream, "audio/x-wav");
            if (player == null) {
                return false;
            }
            player.realize();
            player.prefetch();
            return true;
        } catch (Exception e) {
            // The stream is closed only on failure; on success it is left open for the player.
            stop();
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception ignored) {
            }
            return false;
        }
    }

    /**
     * Does nothing when prepare was not called or failed.
     */
    public final void start() throws MediaException {
        if (player == null) {
            return;
        }
        if (loop) {
            // -1 loops until stop; a one-shot clip keeps the default single play.
            player.setLoopCount(-1);
        }
        player.start();
    }

    /**
     * Stop the sound and release its player.
     */
    public final void stop() {
        if (player == null) {
            return;
        }
        try {
            // Errors from stop are ignored so that the player is still closed and cleared.
            player.stop();
        } catch (Exception e) {
        }
        player.close();
        player = null;
    }
}
