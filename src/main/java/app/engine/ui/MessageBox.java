/*
 * Shows one modal, animated dialog box at a time on a 240 by 320 screen, all of it held in static
 * state. One of the show methods lays out the text, sets the content height and the mode, and
 * starts the opening animation. After that, paint must be called once per frame. It grows or
 * shrinks the frame, draws the mode's contents once fully open, and reads GameCanvas.currentKey to
 * move the selection or close the box. Callers poll isActive and the confirmed, declined and
 * dismissed flags to learn the outcome.
 */
package app.engine.ui;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.dialog.GameCanvas;
import app.dialog.IconSet;
import app.dialog.TextView;
import app.graphics.GraphicsUtil;
import game.GameScreen;
import game.LevelConfig;

/**
 * Every member is static, so only one box exists at a time, and a new show call replaces whatever
 * the current box holds.
 */
public final class MessageBox {
    /**
     * Images that "#img" lines refer to by index; this is the caller's own array, and clear()
     * nulls its entries.
     */
    private static Image[] imageArray;

    /**
     * Height the laid-out content needs, in pixels; paint uses it to size the box and centre the
     * content vertically.
     */
    private static int contentHeight;
    private static String rightLabel;
    private static String leftLabel;
    private static String[] buttonLabels;
    private static int paddingX = 7;
    private static int paddingY = 7;
    private static Image borderImage;
    /**
     * When false, paint shrinks the box to fit contentHeight plus padding instead of using the
     * full screen height.
     */
    private static boolean fixedHeight = false;
    /**
     * 0 message, 1 confirm with two labels, 2 selection list, 3 amount picker, 4 paged message;
     * paint switches on it to draw contents and handle keys.
     */
    private static byte mode;
    /**
     * opening and closing run the size animation, and open becomes true only once the box reaches
     * full size; contents and keys are handled only while open.
     */
    private static boolean opening;
    private static boolean closing;
    private static boolean open;
    /**
     * Animated frame size, stepped by a fifth of the target size on each paint until it is clamped
     * to the target or to zero.
     */
    private static int currentWidth;
    private static int currentHeight;
    /**
     * Screen limits used as the maximum box size and for text layout; init caps them at 240 by
     * 320.
     */
    private static int screenWidth = 240;
    private static int screenHeight = 320;
    /**
     * Outcome flags that callers read after the box closes; show and reset clear them.
     */
    private static boolean confirmed;
    private static boolean declined;
    private static boolean dismissed;
    /**
     * With timeout at -1 the box waits for a key; otherwise tickCount counts open paints until it
     * reaches timeout.
     */
    private static int tickCount;
    private static int timeout;
    /**
     * True from a show call until the closing animation ends without reopening another page.
     */
    private static boolean active;
    // 268435455: any key closes, 268435454: select keys close, 268435453: right soft key closes
    private static int closeKey = 268435455;
    /**
     * Current list row in mode 2, or the chosen amount in mode 3.
     */
    private static int selectedIndex;
    private static TextView textBox = new TextView();
    private static IconSet iconSet;
    private static int textColor;
    private static int titleColor;
    private static int itemColor;
    private static int selectedColor;
    /**
     * Inclusive bounds that the mode 3 amount wraps around within.
     */
    private static int minIndex;
    private static int maxIndex;
    private static boolean useImages /*使用图片*/;
    private static int fillColor;
    private static int fillAlpha;
    /**
     * Pages for mode 4; pageIndex selects the one laid out now, and clear() resets both.
     */
    private static String[] pages;
    private static int pageIndex = 0;
    private static boolean hasTitle;
    /**
     * Raised by each show call and lowered by close.
     */
    private static int openCount = 0;

    /**
     * Loads the border image and sets the default colours, padding and screen size; call it before
     * the first paint. If loading fails, the image stays null and paint falls back to a plain
     * filled rectangle.
     */
    public static void init() {
        Image image = null;
        try {
            image = Image.createImage("/box.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        int borderShades = 16563024;
        int fill = 9119749;
        int black = 0;
        int initHeight = 320;
        int initWidth = 240;
        int padding = 7;
        int opaque = 100;
        int innerFill = 16775064; //边框内填充色

        // Configures the shared text view: '|' is passed as its separator, along with two colours.
        textBox.setSeparator('|');
        textBox.setColors(fill, 2359293);
        titleColor = black;
        itemColor = fill;
        selectedColor = 16711680;
        screenWidth = Math.min(240, initWidth);
        screenHeight = Math.min(320, initHeight);
        fixedHeight = false;
        paddingX = padding;
        paddingY = padding;
        borderImage = image;
        fillColor = innerFill;
        fillAlpha = opaque;
        iconSet = null;
        textColor = borderShades;

    }

    public static boolean isActive() {
        return active;
    }

    public static int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Returns the same value as getSelectedIndex.
     */
    public static int getSelectedValue() {
        return selectedIndex;
    }

    public static boolean isConfirmed() {
        return confirmed;
    }

    public static boolean isDeclined() {
        return declined;
    }

    public static boolean isDismissed() {
        return dismissed;
    }

    /**
     * Restores default key handling and clears the outcome flags and the image and page data, but
     * leaves active and any running animation as they are.
     */
    public static void reset() {
        useImages = false;
        dismissed = false;
        closeKey = 268435455;
        confirmed = false;
        declined = false;
        clear();
    }

    /**
     * Requires pages to be non-null; with one page, index 0 already counts as the last.
     */
    private static boolean isLastPage() {
        if (pageIndex >= pages.length - 1) return true;
        else return false;
    }

    /**
     * Moves to the next page by starting the closing animation directly instead of calling
     * close(), so pages survive. When the shrink ends, paint's mode 4 branch lays out the new page
     * and reopens the box.
     */
    private static void nextPage() {
        if (isLastPage()) return;
        pageIndex++;
        closing = true;
        open = false;
    }

    /**
     * Draws one frame and advances the state, so it must run once per frame while the box shows.
     * It first works out the target size and steps the animation, then draws the frame, and only
     * once fully open draws the contents and reacts to the current key.
     */
    public static void paint(Graphics g) {
        int textTop;
        if (!active) return;
        int boxWidth = screenWidth;
        int boxHeight = screenHeight;
        // Fits the height to the content, but never below three text lines. For example, with
        // fontHeight 16, paddingY 7 and contentHeight 20, 20 + 14 = 34 is raised to 48 + 14 = 62.
        if (!fixedHeight) {
            if (boxHeight > contentHeight + (paddingY << 1)) boxHeight = contentHeight + (paddingY << 1);
            if (boxHeight < GameCanvas.fontHeight * 3 + (paddingY << 1)) boxHeight = GameCanvas.fontHeight * 3 + (paddingY << 1);
        }
        // Grows by a fifth of the target on each frame and opens only after overshooting. A
        // 100-pixel target goes 20, 40, 60, 80, 100, and the sixth frame's 120 is clamped back to
        // 100 and sets open.
        if (opening) {
            open = false;
            if ((currentWidth += boxWidth / 5) > boxWidth) currentWidth = boxWidth;
            if ((currentHeight += boxHeight / 5) > boxHeight) {
                currentHeight = boxHeight;
                open = true;
                opening = false;
            }
        } else if (closing) {
            open = false;
            if ((currentWidth -= boxWidth / 5) < 0) currentWidth = 0;
            if ((currentHeight -= boxHeight / 5) < 0) {
                currentHeight = 0;
                closing = false;
                // In mode 4, a non-null pages array means nextPage started this shrink, so the box
                // reopens with pages[pageIndex]. close() has cleared pages when the last page
                // ends, so the box then deactivates.
                switch (mode) {
                    case 4:
                        if (pages == null) {
                            active = false;
                        } else {
                            if (pages != null) {
                                tickCount = 0;
                                opening = true;
                                closing = false;
                                open = false;
                                active = true;
                                // Text width is the screen width minus both paddings and 6 more
                                // pixels, which is 220 with the defaults.
                                layoutText(pages[pageIndex], screenWidth - (paddingX << 1) - 6, screenHeight - (paddingY << 1));
                                // Works out the page height the same way showWithImages does, so
                                // the grow animation targets the new page's size.
                                if (useImages) {
                                    contentHeight = 0;
                                    for (int i = 0; i < textBox.lineCount; i++) {
                                        String line2 = textBox.getLine(i);
                                        boolean textOnly = true;
                                        if (line2.startsWith("#img")) {
                                            int imageIndex = -1;
                                            try {
                                                imageIndex = Integer.parseInt(line2.substring(4, 4 + line2.substring(4).indexOf("#")));
                                            } catch (Exception e) {
                                            }
                                            if (imageIndex >= 0) {
                                                textOnly = false;
                                                int width = imageArray[imageIndex].getWidth();
                                                int height = imageArray[imageIndex].getHeight();
                                                contentHeight += height + 4;
                                            }
                                        }
                                        if (textOnly) {
                                            contentHeight += GameCanvas.fontHeight + 1;
                                        }
                                    }
                                    contentHeight += GameCanvas.fontHeight;
                                } else {
                                    contentHeight = textBox.lineCount * GameCanvas.fontHeight + GameCanvas.fontHeight;
                                }
                            }
                        }
                        break;
                    default:
                        active = false;
                        break;
                }
            }
        }
        // Centres the animated frame on the fixed 240 by 320 screen, so it grows outward from the
        // middle.
        int left = (240 - currentWidth) / 2;
        int top = (320 - currentHeight) / 2;
        int width = currentWidth;
        int height = currentHeight;
        g.setClip(0, 0, 240, 320);
        Image image = borderImage;
        int color = fillColor;
        int alpha = fillAlpha;
        // Without a border image, the box is a filled rectangle with a one-colour outline.
        if (image == null) {
            g.setColor(color);
            g.fillRect(left, top, width - 1, height - 1);
            g.setColor(12540674);
            g.drawRect(left, top, width - 1, height - 1);
        } else {
            // The border image is two square blocks wide: the left block is a corner and the right
            // one an edge tile, and both are drawn rotated for the other sides and corners by the
            // transform codes passed to GraphicsUtil.
            int blockSize = image.getWidth() / 2;
            // The border is drawn only once the frame is larger than two blocks in each direction,
            // so nothing shows for the first animation frames of a small box.
            if (width > (blockSize << 1) && height > (blockSize << 1)) {
                if (alpha == 100) {
                    g.setColor(color);
                    g.fillRect(left + blockSize, top + blockSize, width - (blockSize << 1), height - (blockSize << 1));
                } else {
                    GraphicsUtil.fillAlphaRect(left + blockSize, top + blockSize, width - (blockSize << 1), height - (blockSize << 1), color, alpha);
                }
                // Counts tiles rounded up. The last one is pinned to end one block before the
                // right corner, so it overlaps its neighbour instead of running past the frame.
                // For example, width 100 with 8-pixel blocks gives 13 tiles: tiles 1 to 11 sit at
                // offsets 8 to 88, tile 12 at 84, and the corner at 92.
                int blockCountX = width / blockSize;
                if (width % blockSize != 0) {
                    blockCountX++;
                }
                for (int i = 1; i < blockCountX; i++) {
                    if (i == blockCountX - 1) {
                        GraphicsUtil.drawImageRegion(image, left + width - (blockSize << 1), top, blockSize, 0, blockSize, blockSize, 20);
                        GraphicsUtil.drawTransformedRegion(image, left + width - (blockSize << 1), top + height - blockSize, blockSize, 0, blockSize, blockSize, 3);
                    } else {
                        GraphicsUtil.drawImageRegion(image, left + i * blockSize, top, blockSize, 0, blockSize, blockSize, 20);
                        GraphicsUtil.drawTransformedRegion(image, left + i * blockSize, top + height - blockSize, blockSize, 0, blockSize, blockSize, 3);
                    }
                }
                // The side edges are tiled the same way in the vertical direction, with the last
                // tile pinned above the bottom corner.
                int blockCountY = height / blockSize;
                if (height % blockSize != 0) {
                    blockCountY++;
                }
                for (int i = 1; i < blockCountY; i++) {
                    if (i == blockCountY - 1) {
                        GraphicsUtil.drawTransformedRegion(image, left, top + height - (blockSize << 1), blockSize, 0, blockSize, blockSize, 6);
                        GraphicsUtil.drawTransformedRegion(image, left + width - blockSize, top + height - (blockSize << 1), blockSize, 0, blockSize, blockSize, 7);
                    } else {
                        GraphicsUtil.drawTransformedRegion(image, left, top + i * blockSize, blockSize, 0, blockSize, blockSize, 6);
                        GraphicsUtil.drawTransformedRegion(image, left + width - blockSize, top + i * blockSize, blockSize, 0, blockSize, blockSize, 7);
                    }
                }
                // Corners come last so they cover the ends of the edge tiles; 20 is the value of
                // Graphics.TOP | Graphics.LEFT.
                GraphicsUtil.drawImageRegion(image, left, top, 0, 0, blockSize, blockSize, 20);
                GraphicsUtil.drawTransformedRegion(image, left + width - blockSize, top, 0, 0, blockSize, blockSize, 5);
                GraphicsUtil.drawTransformedRegion(image, left + width - blockSize, top + height - blockSize, 0, 0, blockSize, blockSize, 3);
                GraphicsUtil.drawTransformedRegion(image, left, top + height - blockSize, 0, 0, blockSize, blockSize, 6);
            }
        }
        // While the box is animating, only the frame is drawn and keys are ignored.
        if (!open) return;
        int contentY = top + paddingY;
        // Short content is centred vertically on the screen instead of sitting just under the top
        // padding. For example, contentHeight 48 gives y = (320 - 48) / 2 = 136.
        if (contentHeight + (paddingY << 1) < boxHeight) {
            contentY = (320 - contentHeight) / 2;
        }
        textTop = contentY;
        // Each mode draws its contents and then handles GameCanvas.currentKey, where 268435455
        // counts as no key pressed.
        switch (mode) {
            case 0:
                if (useImages) {
                    textBox.drawTextWithImages(imageArray, 120, contentY, iconSet, textColor, Graphics.TOP | Graphics.HCENTER);
                } else {
                    // Text of one or two lines is centred on the screen's middle column at x 120;
                    // longer text is left-aligned inside the padding.
                    textBox.drawText(textBox.lineCount <= 2 ? 120 : left + paddingX, contentY, iconSet, textColor, textBox.lineCount <= 2 ? Graphics.TOP | Graphics.HCENTER : Graphics.TOP | Graphics.LEFT);
                }
                // With no timeout, closeKey decides which keys close the box: a named group of
                // keys, or one exact key code.
                if (timeout == -1) {
                    if (closeKey != 268435455) {
                        if (closeKey == 268435454) {
                            switch (GameCanvas.currentKey) {
                                case -6:
                                case -5:
                                case 53:
                                case 103:
                                case 268435454:
                                    dismissed = true;
                                    close();
                                    return;
                                default:
                                    return;
                            }
                        }
                        if (closeKey == 268435453) {
                            switch (GameCanvas.currentKey) {
                                case -7:
                                case 268435453:
                                    close();
                                    dismissed = true;
                                    return;
                                default:
                                    return;
                            }
                        }
                        if (GameCanvas.currentKey == closeKey) {
                            close();
                            dismissed = true;
                            return;
                        }
                        return;
                    }
                    // With the default closeKey, any real key press closes the message.
                    if (GameCanvas.currentKey != 268435455) {
                        close();
                        dismissed = true;
                        return;
                    }
                    return;
                }
                // stays open until the timeout runs out or a key is pressed
                if (++tickCount < timeout && GameCanvas.currentKey == 268435455) {
                    return;
                }
                // Reached once tickCount hits timeout; for timeout 30, the box closes on the
                // thirtieth open frame.
                close();
                dismissed = true;
                return;
            // Confirm box: text plus leftLabel and rightLabel at the bottom corners; the listed
            // keys set declined or confirmed before closing.
            case 1:
                textBox.drawText(textBox.lineCount <= 2 ? 120 : left + paddingX, contentY, iconSet, textColor, textBox.lineCount <= 2 ? Graphics.TOP | Graphics.HCENTER : Graphics.TOP | Graphics.LEFT);
                g.setColor(titleColor);
                int lx = left + paddingX;
                int rx = left + boxWidth - paddingX;
                // Labels are anchored at the bottom of the full target box, so they stay put even
                // when the content is shorter.
                g.drawString(leftLabel, lx, top + boxHeight - paddingY - 1, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString(rightLabel, rx, top + boxHeight - paddingY - 1, Graphics.BOTTOM | Graphics.RIGHT);
                switch (GameCanvas.currentKey) {
                    case -7:
                    case 9233:
                        declined = true;
                        close();
                        return;
                    case -6:
                    case -5:
                    case 53:
                    case 9232:
                        confirmed = true;
                        close();
                        return;
                    default:
                        return;
                }
            // Selection list: an optional title, then one row per label with the selected row in
            // selectedColor.
            case 2:
                int y = contentY;
                if (hasTitle) {
                    textBox.drawText(textBox.lineCount <= 2 ? 120 : left + paddingX, y, iconSet, textColor, textBox.lineCount <= 2 ? Graphics.TOP | Graphics.HCENTER : Graphics.TOP | Graphics.LEFT);
                    // Skips the title lines plus a 5-pixel gap, matching the contentHeight that
                    // showAmountPicker reserves for the title.
                    y += textBox.lineCount * GameCanvas.fontHeight + 5;
                }
                for (int index = 0; index < buttonLabels.length; index++) {
                    g.setColor(index == selectedIndex ? selectedColor : itemColor);
                    g.drawString(buttonLabels[index], 120, y, Graphics.TOP | Graphics.HCENTER);
                    y += GameCanvas.fontHeight;
                }
                switch (GameCanvas.currentKey) {
                    case -5:
                    case 53:
                        confirmed = true;
                        close();
                        return;
                    case -2:
                    case 56:
                        // Down and up keys move the selection, wrapping from the last row to the
                        // first and back.
                        selectedIndex++;
                        if (selectedIndex > buttonLabels.length - 1) {
                            selectedIndex = 0;
                            return;
                        }
                        return;
                    case -1:
                    case 50:
                        selectedIndex--;
                        if (selectedIndex < 0) {
                            selectedIndex = buttonLabels.length - 1;
                            return;
                        }
                        return;
                    default:
                        return;
                }
            // Amount picker: an optional title, the amount between two small arrow shapes, and the
            // labels below, the last of which shows the total price.
            case 3:
                if (hasTitle) {
                    textBox.drawText(textBox.lineCount <= 2 ? 120 : left + paddingX, textTop, iconSet, textColor, textBox.lineCount <= 2 ? Graphics.TOP | Graphics.HCENTER : Graphics.TOP | Graphics.LEFT);
                    textTop += (textBox.lineCount * GameCanvas.fontHeight) + 5;
                }
                // The arrows are drawn with lines left and right of the centre column, at x 88 to
                // 92 and 148 to 152, level with the amount text.
                int y2 = textTop + 9 + 5;
                g.drawLine(92, y2, 92, y2 - 6);
                g.drawLine(91, y2, 88, y2 - 3);
                g.drawLine(88, y2 - 3, 91, y2 - 6);
                g.drawLine(148, y2, 148, y2 - 6);
                g.drawLine(149, y2, 152, y2 - 3);
                g.drawLine(152, y2 - 3, 149, y2 - 6);
                g.drawString(selectedIndex + "", 120, textTop, Graphics.TOP | Graphics.HCENTER);
                int y3 = textTop + GameCanvas.fontHeight + 5;
                for (int itemIndex = 0; itemIndex < buttonLabels.length; itemIndex++) {
                    // The total is the selected shop item's unit price times the amount. For
                    // example, a price of 5 with amount 3 shows 15 after the last label.
                    String price = itemIndex == buttonLabels.length - 1 ? LevelConfig.shopPrices[GameScreen.selectedShopItem] * selectedIndex + "元宝" : "";
                    g.drawString(buttonLabels[itemIndex] + price, 120, y3, Graphics.TOP | Graphics.HCENTER);
                    y3 += GameCanvas.fontHeight;
                }
                // a key held for more than 3 frames repeats
                switch (GameCanvas.idleFrames > 3 ? GameCanvas.lastKeyPressed : GameCanvas.currentKey) {
                    case -7:
                        declined = true;
                        close();
                        return;
                    case -6:
                    case -5:
                    case 53:
                        confirmed = true;
                        close();
                        return;
                    // Right and left keys change the amount, wrapping within minIndex to maxIndex;
                    // the value is not clamped beforehand, so a start outside that range stays
                    // until the first wrap.
                    case -4:
                    case 54:
                        selectedIndex++;
                        if (selectedIndex > maxIndex) {
                            selectedIndex = minIndex;
                            return;
                        }
                        return;
                    case -3:
                    case 52:
                        selectedIndex--;
                        if (selectedIndex < minIndex) {
                            selectedIndex = maxIndex;
                            return;
                        }
                        return;
                    default:
                        return;
                }
            // Paged message: it keeps the same key and timeout rules as mode 0, but each closing
            // key moves to the next page until the last page, which closes the box.
            case 4:
                if (useImages) {
                    textBox.drawTextWithImages(imageArray, 120, contentY, iconSet, textColor, Graphics.TOP | Graphics.HCENTER);
                } else {
                    textBox.drawText(textBox.lineCount <= 2 ? 120 : left + paddingX, contentY, iconSet, textColor, textBox.lineCount <= 2 ? Graphics.TOP | Graphics.HCENTER : Graphics.TOP | Graphics.LEFT);
                }
                if (timeout == -1) {
                    if (closeKey != 268435455) {
                        if (closeKey == 268435454) {
                            switch (GameCanvas.currentKey) {
                                case -6:
                                case -5:
                                case 53:
                                case 103:
                                case 268435454:
                                    // On the last page this ends the box for good; before it,
                                    // nextPage starts the shrink and reopen cycle.
                                    if (isLastPage()) {
                                        dismissed = true;
                                        close();
                                        return;
                                    }
                                    nextPage();
                                    return;
                                default:
                                    return;
                            }
                        }
                        if (closeKey == 268435453) {
                            switch (GameCanvas.currentKey) {
                                case -7:
                                case 268435453:
                                    if (isLastPage()) {
                                        dismissed = true;
                                        close();
                                        return;
                                    }
                                    nextPage();
                                    return;
                                default:
                                    return;
                            }
                        }
                        if (GameCanvas.currentKey == closeKey) {
                            if (isLastPage()) {
                                dismissed = true;
                                close();
                                return;
                            }
                            nextPage();
                            return;
                        }
                        return;
                    }
                    // With the default closeKey, any key moves to the next page or closes the last
                    // one.
                    if (GameCanvas.currentKey != 268435455) {
                        if (isLastPage()) {
                            dismissed = true;
                            close();
                            return;
                        }
                        nextPage();
                        return;
                    }
                    return;
                }
                if (++tickCount < timeout && GameCanvas.currentKey == 268435455) {
                    return;
                }
                // When the timeout runs out, the same last-page check applies.
                if (isLastPage()) {
                    dismissed = true;
                    close();
                    return;
                }
                nextPage();
                return;
            default:
                return;
        }
    }

    /**
     * Shows a plain message that closes on any key. The type argument is not read, and the timeout
     * is always -1 here.
     */
    public static void show(String str, int type) {
        clear();
        closeKey = 268435455;
        dismissed = false;
        mode = (byte) 0;
        openCount++;
        tickCount = 0;
        timeout = -1;
        opening = true;
        closing = false;
        open = false;
        active = true;
        // The content height is the number of text lines plus one extra line, so three lines at
        // fontHeight 16 need 64 pixels.
        layoutText(str, screenWidth - (paddingX << 1) - 6, screenHeight - (paddingY << 1));
        contentHeight = (textBox.lineCount * GameCanvas.fontHeight) + GameCanvas.fontHeight;
    }

    /**
     * Shows a message whose lines of the form "#img<n>#" stand for imageList[n]; closeKey chooses
     * which keys close it.
     */
    public static void showWithImages(String str, int type, int closeKey, Image[] imageList) {
        clear();
        useImages = true;
        imageArray = imageList;
        dismissed = false;
        MessageBox.closeKey = closeKey;
        mode = (byte) 0;
        openCount++;
        tickCount = 0;
        timeout = -1;
        opening = true;
        closing = false;
        open = false;
        active = true;
        layoutText(str, screenWidth - (paddingX << 1) - 6, screenHeight - (paddingY << 1));
        // Sums each line's height: an image line takes the image height plus 4, and a text line
        // takes fontHeight plus 1, with one extra fontHeight at the end.
        contentHeight = 0;
        for (int i = 0; i < textBox.lineCount; i++) {
            String line2 = textBox.getLine(i);
            boolean textOnly = true;
            if (line2.startsWith("#img")) {
                int imageIndex = -1;
                try {
                    // Reads the digits between "#img" and the next '#'. For "#img2#", substring(4)
                    // is "2#", whose '#' is at 1, giving index 2. A malformed number leaves the
                    // index at -1, so the line counts as text.
                    imageIndex = Integer.parseInt(line2.substring(4, 4 + line2.substring(4).indexOf("#")));
                } catch (Exception e) {
                }
                if (imageIndex >= 0) {
                    textOnly = false;
                    int width = imageList[imageIndex].getWidth();
                    int height = imageList[imageIndex].getHeight();
                    contentHeight += height + 4;
                }
            }
            if (textOnly) {
                contentHeight += GameCanvas.fontHeight + 1;
            }
        }
        contentHeight += GameCanvas.fontHeight;
    }

    /**
     * Shows the first of several pages in mode 4, with image lines allowed, and keeps newPages for
     * paint to lay out later pages. The array must hold at least one page, and clear() later nulls
     * its entries.
     */
    public static void showPages(String[] newPages, int type, int closeKey, Image[] imageList) {
        clear();
        pages = newPages;
        useImages = true;
        imageArray = imageList;
        dismissed = false;
        MessageBox.closeKey = closeKey;
        mode = (byte) 4;
        openCount++;
        tickCount = 0;
        timeout = -1;
        opening = true;
        closing = false;
        open = false;
        active = true;
        // useImages is always true here, so the plain-text height below is only the fallback shape
        // of the code.
        layoutText(pages[0], screenWidth - (paddingX << 1) - 6, screenHeight - (paddingY << 1));
        if (useImages) {
            contentHeight = 0;
            for (int i = 0; i < textBox.lineCount; i++) {
                String line2 = textBox.getLine(i);
                boolean textOnly = true;
                if (line2.startsWith("#img")) {
                    int imageIndex = -1;
                    try {
                        imageIndex = Integer.parseInt(line2.substring(4, 4 + line2.substring(4).indexOf("#")));
                    } catch (Exception e) {
                    }
                    if (imageIndex >= 0) {
                        textOnly = false;
                        int width = imageList[imageIndex].getWidth();
                        int height = imageList[imageIndex].getHeight();
                        contentHeight += height + 4;
                    }
                }
                if (textOnly) {
                    contentHeight += GameCanvas.fontHeight + 1;
                }
            }
            contentHeight += GameCanvas.fontHeight;
            return;
        }
        contentHeight = (textBox.lineCount * GameCanvas.fontHeight) + GameCanvas.fontHeight;
    }

    /**
     * Shows text with two choices that paint draws as labels; keys set confirmed or declined.
     */
    public static void showConfirm(String message, String left, String right) {
        clear();
        mode = (byte) 1;
        openCount++;
        opening = true;
        closing = false;
        open = false;
        active = true;
        leftLabel = left;
        rightLabel = right;
        layoutText(message, screenWidth - (paddingX << 1) - 6, screenHeight - (paddingY << 1));
        // Reserves the text lines plus two extra lines, so the labels fit at the bottom.
        contentHeight = (textBox.lineCount * GameCanvas.fontHeight) + (GameCanvas.fontHeight << 1);
    }

    /**
     * Shows an amount picker whose value starts at 1 and cycles between min and max; items
     * supplies the labels under the number.
     */
    public static void showAmountPicker(String title, String[] items, int min, int max) {
        clear();
        mode = (byte) 3;
        openCount++;
        // The start value is fixed at 1 whatever min and max are.
        selectedIndex = 1;
        opening = true;
        closing = false;
        open = false;
        active = true;
        contentHeight = 0;
        hasTitle = false;
        // A null or empty title takes up no space, and hasTitle tells paint to skip it.
        if (title != null && !title.equals("")) {
            hasTitle = true;
            layoutText(title, screenWidth - (paddingX << 1) - 6, screenHeight - (paddingY << 1));
            contentHeight = (textBox.lineCount * GameCanvas.fontHeight) + 5;
        }
        minIndex = min;
        maxIndex = max;
        // Adds one row for the amount and its gap, then one row per label.
        contentHeight += GameCanvas.fontHeight + 5;
        buttonLabels = items;
        contentHeight += items.length * GameCanvas.fontHeight;
    }

    /**
     * Reuses the picker setup and then switches to list mode, starting at the given row.
     */
    public static void showList(String title, String[] items, int selected) {
        showAmountPicker(title, items, 0, 0);
        mode = (byte) 2;
        selectedIndex = selected;
        // Removes the amount row the picker reserved, since a list has none. For example,
        // fontHeight 16 with three items and no title leaves 48.
        contentHeight -= GameCanvas.fontHeight + 5;
    }

    /**
     * Drops the image and page references and nulls their entries in the caller's arrays, then
     * resets useImages and pageIndex.
     */
    private static void clear() {
        useImages = false;
        if (imageArray != null) {
            for (int i = 0; i < imageArray.length; i++) {
                imageArray[i] = null;
            }
            imageArray = null;
        }
        pageIndex = 0;
        if (pages != null) {
            for (int i = 0; i < pages.length; i++) {
                pages[i] = null;
            }
            pages = null;
        }
    }

    /**
     * Starts the closing animation; the box stays active until paint finishes shrinking it. It
     * restores the default close key and clears the pages, so a mode 4 box does not reopen.
     */
    public static void close() {
        MessageBox.closeKey = 268435455;
        openCount--;
        tickCount = 0;
        MessageBox.closing = true;
        open = false;
        clear();
    }

    /**
     * Gives the shared text view new text and a new area; the show methods read its lineCount
     * right after calling this.
     */
    private static void layoutText(String text, int width, int height) {
        textBox.setText(text);
        textBox.setSize(width, height);
    }
}
