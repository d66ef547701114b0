package app.graphics.loader;

import app.resource.BinArchive;

/**
 * Hands out the archive of a resource category and index.
 */
public interface ResourceProvider {
    /**
     * SpriteSheet asks for category 3 with index 0 to 4, one per sheet.
     */
    BinArchive resolve(int category, int index);
}
