/*
 * Draws a non-negative integer digit by digit from a strip image laid out as 10 digit columns
 * across and 5 style rows down, with digitType picking the row. Both methods emit digits from the
 * ones place leftwards; drawScore ends the number at targetX, while drawGold starts it there.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.dialog.GameCanvas;

public final class NumberRenderer {
    /**
     * 自个位起向左逐位绘制数字，纵坐标固定为 87
     */
    public static void drawScore(Image sprite
            , int totalIndex
            , int moduleIndex
            , int digitCount
            , int digitType
            , int targetX, int targetY, int charSpace) {
        int digitHeight;
        int posY;
        // Each digit cell is a tenth of the width and a fifth of the height; a 100 by 50 image
        // gives 10 by 10 cells, and style 2 starts at y 20.
        digitHeight = sprite.getHeight() / 5;
        posY = digitHeight * digitType;

        // Zero is drawn directly because the loop below emits nothing for it; a negative value
        // draws nothing.
        if (totalIndex == 0) {

            GoldMineGame.drawRegion(GameCanvas.graphics
                    , sprite
                    , targetX
                    , 87
                    , 0
                    , posY
                    , sprite.getWidth() / 10
                    , digitHeight
                    , Graphics.TOP | Graphics.LEFT);

        } else {
            // Source x is digit times width over 10; for 305 at targetX 50 with 10-pixel digits, 5
            // lands at 50, 0 at 40 and 3 at 30.
            while (totalIndex > 0) {
                GoldMineGame.drawRegion(GameCanvas.graphics
                        , sprite
                        , targetX
                        , 87
                        , totalIndex % 10 * sprite.getWidth() / 10
                        , posY
                        , sprite.getWidth() / 10
                        , digitHeight
                        , Graphics.TOP | Graphics.LEFT);
                totalIndex /= 10;
                targetX -= sprite.getWidth() / 10;
            }
        }
    }

    /**
     * 起点按位数右移后，自个位起向左逐位绘制数字
     */
    public static void drawGold(Image sprite
            , int totalIndex
            , int moduleIndex
            , int digitCount
            , int digitType
            , int targetX, int targetY, int charSpace) {
        int len = Geometry.digitCount(totalIndex);

        int digitHeight;
        int posY;
        digitHeight = sprite.getHeight() / 5;
        posY = digitHeight * digitType;

        if (totalIndex == 0) {

            GoldMineGame.drawRegion(GameCanvas.graphics
                    , sprite
                    , targetX
                    , targetY
                    , 0
                    , posY
                    , sprite.getWidth() / 10
                    , digitHeight
                    , Graphics.TOP | Graphics.LEFT);

        } else {
            int anchorX = targetX;
            // The start moves right by len - 1 digit widths so the leading digit lands at targetX:
            // if Geometry.digitCount gives 3 for 305 and targetX is 50, digits go to 70, 60 and
            // 50.
            anchorX += (len - 1) * sprite.getWidth() / 10;
            while (totalIndex > 0) {
                GoldMineGame.drawRegion(GameCanvas.graphics
                        , sprite
                        , anchorX
                        , targetY
                        , totalIndex % 10 * sprite.getWidth() / 10
                        , posY
                        , sprite.getWidth() / 10
                        , digitHeight
                        , Graphics.TOP | Graphics.LEFT);
                totalIndex /= 10;
                anchorX -= sprite.getWidth() / 10;
            }
        }

    }
}
