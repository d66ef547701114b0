package game;

import java.io.IOException;

import app.resource.BinArchive;

public final class SpriteLoader {
    /**
     * Loads the icon archive (pause menu cursor, chapter rewards).
     */
    public static void load() throws IOException {
        // The archive is built and loaded only once; later calls reuse it.
        if (GameScreen.iconImages == null)
            (GameScreen.iconImages = new BinArchive("icon", 6, 6)).load();

        // Every one of the six entries is fetched here, and this method keeps none of the results.
        for (int index = 0; index < 6; ++index)
            GameScreen.iconImages.getRawImage(index);
    }
}
