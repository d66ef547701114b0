package app.graphics.sprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.dialog.GameCanvas;
import app.graphics.loader.ResourceProvider;
import app.resource.BinArchive;

/**
 * The frames of one sprite group: frame f is entry (offset + f) of the archive named by the sheet
 * ("catchthing", "char", "hook", "interface" or "misc"), taken from the provider when the frame is set.
 * Reference point: the top-left corner on the catchthing sheet (the items), the frame's centre on the others.
 */
public final class SpriteSheet {
    private final ResourceProvider provider;
    // ResourceProvider index of the archive (category 3)
    private final int archiveIndex;
    private final int offset;
    private Image image;

    public SpriteSheet(ResourceProvider provider, String archive, int offset) {
        this.provider = provider;
        this.offset = offset;
        // Any other name, null included, falls to index 0, the catchthing sheet.
        if ("char".equals(archive)) {
            archiveIndex = 1;
        } else if ("hook".equals(archive)) {
            archiveIndex = 2;
        } else if ("interface".equals(archive)) {
            archiveIndex = 3;
        } else if ("misc".equals(archive)) {
            archiveIndex = 4;
        } else {
            archiveIndex = 0;
        }
    }

    /**
     * The frame number is relative to the sheet's offset. Call this before any size, reference or
     * draw call, since they all read the image it loads.
     */
    public final void setFrame(int frame) {
        BinArchive archive = provider.resolve(3, archiveIndex);
        // keep the archive's last loaded image for the screens that read it
        Image last = archive.image;
        image = archive.getRawImage(offset + frame);
        archive.image = last;
    }

    public final int getWidth() {
        return image.getWidth();
    }

    public final int getHeight() {
        return image.getHeight();
    }

    public final int getRefX() {
        // Index 0 (catchthing) is anchored at the top-left; the others at the centre, so a 30 x 20
        // frame gives 15, 10.
        return archiveIndex == 0 ? 0 : image.getWidth() / 2;
    }

    public final int getRefY() {
        return archiveIndex == 0 ? 0 : image.getHeight() / 2;
    }

    /**
     * Draw the current frame at x, y with a Sprite transform (2 mirrors).
     */
    public final void draw(int x, int y, int anchor, int transform) {
        GameCanvas.graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
    }
}
