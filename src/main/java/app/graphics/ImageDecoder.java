package app.graphics;

import javax.microedition.lcdui.Image;

public final class ImageDecoder {
    /**
     * Decode a PNG.
     */
    public static Image decode(byte[] data) {
        return Image.createImage(data, 0, data.length);
    }

    /**
     * Decode a PNG, the colour primary swapped for secondary (0, 0: as it is).
     */
    public static Image decodeWithPalette(byte[] data, int primary, int secondary) {
        // Equal colours mean no swap, so 0, 0 skips the pixel pass and returns the plain decoded
        // image.
        if (primary == secondary) {
            return decode(data);
        }
        return decodeWithPalette(data, new int[] {primary}, new int[] {secondary});
    }

    /**
     * Decode a PNG, each colour primary[i] (RGB) swapped for secondary[i], alpha kept.
     */
    public static Image decodeWithPalette(byte[] data, int[] primary, int[] secondary) {
        Image image = decode(data);
        // A null list on either side means no swap.
        if (primary == null || secondary == null) {
            return image;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        // Pairs past the shorter list are ignored.
        int count = Math.min(primary.length, secondary.length);
        for (int p = 0; p < pixels.length; p++) {
            // Only RGB is compared and the pixel's alpha is kept, so a transparent pixel with a
            // matching RGB is recoloured but stays transparent.
            int rgb = pixels[p] & 0xFFFFFF;
            for (int i = 0; i < count; i++) {
                if (rgb == (primary[i] & 0xFFFFFF)) {
                    pixels[p] = pixels[p] & 0xFF000000 | secondary[i] & 0xFFFFFF;
                    // The first match wins: a colour listed twice takes its first replacement, and
                    // a replaced pixel is not tested against later pairs.
                    break;
                }
            }
        }
        return Image.createRGBImage(pixels, width, height, true);
    }

    /**
     * Decode a PNG and apply a Sprite transform to it (0: as it is).
     */
    public static Image decodeWithFlag(byte[] data, int transform) {
        Image image = decode(data);
        if (transform == 0) {
            return image;
        }
        // Any transform other than 0 makes a transformed copy of the decoded image.
        return Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), transform);
    }
}
