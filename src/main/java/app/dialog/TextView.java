/*
 * Holds text as an array of lines and draws it in a clipped box, switching between two colors and
 * adding a scroll bar when the text is too long. Text arrives as one line through setText, or
 * through readLines from a stream of line lengths followed by UTF-8 bytes. setSize joins the
 * lines, removes each separator character while noting where it stood, and re-wraps the plain text
 * to the box width. It is also the only place textWidth and textHeight are set. The two draw
 * methods walk the lines and the color offsets together, flip color at each offset, and move
 * scrollOffset from GameCanvas.lastKeyPressed on every draw, using GameCanvas's static graphics
 * and font.
 */
package app.dialog;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextView
{
    /**
     * The number of entries in lines; drawing and getLine rely on it matching the array.
     */
    public int lineCount;
    private int textWidth;
    private int textHeight;
    /**
     * The index of the first visible row, kept between 0 and lineCount - rows by the draw methods.
     */
    private int scrollOffset = 0;
    private int scrollBarWidth;
    private int primaryColor;
    private int secondaryColor;
    /**
     * 0 means the next toggleColor picks primaryColor, and 1 means secondaryColor.
     */
    private int colorToggle = 0;
    private String[] lines;
    /**
     * Character positions in the wrapped lines read end to end, with line breaks not counted, at
     * which the color flips.
     */
    private int[] colorOffsets;
    /**
     * The joined text with every separator removed, written by splitOffsets and read by setSize.
     */
    private String plainText;
    private char separator;
    /**
     * Scratch storage shared by every instance; splitLines creates it and sets it back to null on
     * each call.
     */
    private static Vector tempLines = null;

    public TextView()
    {
    }

    public TextView(DataInputStream data) throws IOException
    {
        this.readLines(data);
    }

    /**
     * Replaces the text with one unwrapped line and resets scrolling; setSize is what wraps it.
     */
    public final void setText(String text)
    {
        this.scrollOffset = 0;
        this.lineCount = 1;
        this.lines = new String[this.lineCount];
        this.lines[0] = text;
    }

    /**
     * Read errors are printed rather than thrown.
     */
    public final void loadStream(DataInputStream data)
    {
        this.scrollOffset = 0;
        try
        {
            this.readLines(data);
        }
        catch(Exception ex)
        {
            
            ex.printStackTrace();
        }
    }

    public final void setPrimaryColor(int color)
    {
        this.primaryColor = color;
    }

    
    public final void setColors(int primary, int secondary)
    {
        this.primaryColor = primary;
        this.secondaryColor = secondary;
    }

    public final void setSeparator(char sep)
    {
        this.separator = sep;
    }

    /**
     * Clamped to at least 5 because drawScrollBar insets the thumb by 2 pixels on each side.
     */
    public final void setScrollBarWidth(int width)
    {
        this.scrollBarWidth = width;
        if (this.scrollBarWidth < 5)this.scrollBarWidth = 5;
    }

   
    
    /**
     * The wrap width is the full box width, and the scroll bar is drawn just to the right of the
     * box.
     */
    public final void setSize(int width, int height)
    {
        int sep = 10;
        int heightValue = height;
        int widthValue = width;
        TextView self = this;
        int lf = 10;
        int maxWidth = widthValue;
        TextView t = this;
        String joined = "";
        for(int k = 0; k < t.lineCount; ++k)
        {
            joined = new StringBuffer().append(joined).append(k == t.lineCount - 1 ? t.lines[k] : new StringBuffer().append(t.lines[k]).append((char)lf).toString()).toString();
        }
        for(int k = 0; k < t.lines.length; ++k)
        {
            t.lines[k] = null;
        }
        t.lines = null;
        System.gc();
        // Example: lines "ab" and "c|d" with separator '|' join to "ab\nc|d". splitOffsets yields
        // plainText "ab\ncd" with offset 4. The loop below counts one newline before it, giving 3,
        // which points at 'd' in "abcd".
        t.colorOffsets = t.splitOffsets(joined, t.separator);
        // the line breaks are dropped from the lines: offsets count the characters of the lines only
        for(int k = 0, c = 0, breaks = 0; k < t.colorOffsets.length; ++k)
        {
            for(; c < t.colorOffsets[k]; ++c)
            {
                if(t.plainText.charAt(c) == lf)++breaks;
            }
            t.colorOffsets[k] -= breaks;
        }
        // splitLines drops the newline characters, which is why the offsets above had line breaks
        // subtracted.
        t.lines = splitLines(t.plainText, (char)lf, maxWidth);
        t.lineCount = t.lines.length;
        self.textWidth = widthValue;
        self.textHeight = heightValue;
    }

    /**
     * Turns a MIDP anchor into a shift of the left edge: HCENTER (1) moves it by half the size and
     * RIGHT (8) by the full size. Example: size 100 with HCENTER gives -50.
     */
    private static int alignOffsetX(int align, int size)
    {
        if((align & 1) != 0)return -(size >> 1);
        if((align & 8) != 0)return -size;
        return 0;
    }

    /**
     * Same idea for the top edge: VCENTER (2) moves it by half the size and BOTTOM (0x20) by the
     * full size.
     */
    private static int alignOffsetY(int align, int size)
    {
        if((align & 2) != 0)return -(size >> 1);
        if((align & 0x20) != 0)return -size;
        return 0;
    }

    public final void drawText(int x, int y, IconSet icons, int color, int align)
    {
        // rows is the number of whole lines that fit, and pad splits the leftover height. Example:
        // height 100 with fontHeight 16 gives 6 rows and pad (100 - 96) >> 1 = 2, because the
        // shift binds after the minus.
        int rows = this.textHeight / GameCanvas.fontHeight;
        int pad = this.textHeight - GameCanvas.fontHeight * rows >> 1;
        int clipX = GameCanvas.graphics.getClipX();
        int clipY = GameCanvas.graphics.getClipY();
        int clipWidth = GameCanvas.graphics.getClipWidth();
        int clipHeight = GameCanvas.graphics.getClipHeight();
        // The caller's clip is saved above and put back after the text is drawn.
        GameCanvas.graphics.setClip(x + alignOffsetX(align, this.textWidth), y + alignOffsetY(align, this.textHeight) + pad, this.textWidth, this.textHeight - (pad << 1));
        GameCanvas.graphics.setFont(GameCanvas.textFont);
        if(this.colorOffsets == null)this.colorOffsets = new int[0];
        String[] texts = this.lines;
        int[] offs = this.colorOffsets;
        // Rows above scrollOffset start above the box and are cut off by the clip.
        int top = y + pad - GameCanvas.fontHeight * this.scrollOffset;
        int lineH = GameCanvas.fontHeight;
        int al = align;
        int lh = lineH;
        int startY = top;
        int startX = x;
        int[] is = offs;
        String[] ss = texts;
        TextView self = this;
        // Reset so that every draw starts in primaryColor.
        this.colorToggle = 0;
        self.toggleColor();
        int charOff = 0;
        int firstIdx = 0;
        int rowY = startY;
        // charOff is the length of all earlier lines, and firstIdx is the first offset not yet
        // used. Each offset inside this line draws the text before it, moves x by that width and
        // flips the color. The check on the last offset skips lines once every offset lies behind
        // charOff.
        for(int r = 0; r < ss.length; ++r)
        {
            int startIdx = 0;
            int xCur = startX;
            for(int k = firstIdx; k < is.length && is[is.length - 1] >= charOff; ++k)
            {
                // The comparison is strict, so an offset exactly at the end of a line is handled
                // in that line and leaves an empty remainder.
                if(is[k] > ss[r].length() + charOff)
                {
                    firstIdx = k;
                    GameCanvas.graphics.drawString(ss[r].substring(startIdx, ss[r].length()), xCur, rowY, al);
                    break;
                }
                GameCanvas.graphics.drawString(ss[r].substring(startIdx, is[k] - charOff), xCur, rowY, al);
                xCur += GameCanvas.textFont.stringWidth(ss[r].substring(startIdx, is[k] - charOff));
                startIdx = is[k] - charOff;
                firstIdx = k + 1;
                self.toggleColor();
            }
            GameCanvas.graphics.drawString(ss[r].substring(startIdx), xCur, rowY, al);
            rowY += lh;
            charOff += ss[r].length();
        }
        GameCanvas.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        // When every line fits, there is no scroll bar and keys do not scroll.
        if(this.lineCount <= rows)return;
        // The bar is drawn in color only when icons is null.
        if (icons==null) {
            GameCanvas.graphics.setColor(color);
            drawScrollBar(x + alignOffsetX(align, this.textWidth) + this.textWidth, y + alignOffsetY(align, this.textHeight) + pad, this.scrollOffset, rows, this.lineCount, this.scrollBarWidth, this.textHeight - (pad << 1));
        }
        // lastKeyPressed stays set until a release is handled in GameCanvas.paint, so a held key
        // scrolls one line per frame. 56 and 50 are the MIDP codes for digit keys 8 and 2.
        switch(GameCanvas.lastKeyPressed) {
                 case -2:
                 case 56:
                    ++this.scrollOffset;
                    // Clamped to lineCount - rows, which is positive because lineCount is greater
                    // than rows at this point.
                    if(this.scrollOffset + rows >= this.lineCount) {
                        this.scrollOffset = this.lineCount - rows;
                        return;
                     }
                    break;
                     case -1:
                     case 50:
                    --this.scrollOffset;
                    if(this.scrollOffset < 0) {
                        this.scrollOffset = 0;
                         }
                    break;
        }
               
    }
    /**
     * Uses the same layout as drawText, but centered on x = 120, half of the 240-pixel screen,
     * with h as the top. A row whose remaining text starts with "#img<n>#" draws images[n] and
     * then the rest of the text beside it. Each piece is centered by hand and drawn with a
     * TOP|LEFT anchor.
     */
    public final void drawTextWithImages(Image[] image,int w, int h, IconSet icons, int color, int align)
    {
        int rows = this.textHeight / GameCanvas.fontHeight;
        int pad = this.textHeight - GameCanvas.fontHeight * rows >> 1;
        int clipX = GameCanvas.graphics.getClipX();
        int clipY = GameCanvas.graphics.getClipY();
        int clipWidth = GameCanvas.graphics.getClipWidth();
        int clipHeight = GameCanvas.graphics.getClipHeight();
        GameCanvas.graphics.setClip(120 + alignOffsetX(Graphics.TOP|Graphics.HCENTER, this.textWidth), h + alignOffsetY(Graphics.TOP|Graphics.HCENTER, this.textHeight) + pad, this.textWidth, this.textHeight - (pad << 1));
        GameCanvas.graphics.setFont(GameCanvas.textFont);
        if(this.colorOffsets == null)this.colorOffsets = new int[0];
        String[] texts = this.lines;
        int[] offs = this.colorOffsets;
        int top = h + pad - GameCanvas.fontHeight * this.scrollOffset;
        int lineH = GameCanvas.fontHeight;
        int al = Graphics.TOP|Graphics.HCENTER;
        int lh = lineH;
        int startY = top;
        int startX = 120;
        int[] is = offs;
        Image[] images=image;
        String[] ss = texts;
        TextView self = this;
        this.colorToggle = 0;
        self.toggleColor();
        int charOff = 0;
        int firstIdx = 0;
        int rowY = startY;
        for(int r = 0; r < ss.length; ++r)
        {
            int startIdx = 0;
            int xCur = startX;
            for(int k = firstIdx; k < is.length && is[is.length - 1] >= charOff; ++k)
            {
                if(is[k] > ss[r].length() + charOff)
                {
                    firstIdx = k;
                    String s=ss[r].substring(startIdx, ss[r].length());
                    GameCanvas.graphics.drawString(s, xCur+alignOffsetX(al, GameCanvas.graphics.getFont().stringWidth(s)), rowY, 0|Graphics.TOP|Graphics.LEFT);
                    
                    break;
                }
                String s=ss[r].substring(startIdx, is[k] - charOff);
                GameCanvas.graphics.drawString(s,xCur+alignOffsetX(al, GameCanvas.graphics.getFont().stringWidth(s)), rowY, 0|Graphics.TOP|Graphics.LEFT);
                xCur += GameCanvas.textFont.stringWidth(ss[r].substring(startIdx, is[k] - charOff));
                startIdx = is[k] - charOff;
                firstIdx = k + 1;
                self.toggleColor();
            }
          
            boolean isprint=true;
            String s=ss[r].substring(startIdx);
            if (s.startsWith("#img")){
                int index=-1;
                try{   
                // Example: "#img12#Gold" gives substring(4) = "12#Gold", whose '#' is at 2, so the
                // index is "12". Without a second '#', the substring call throws, index stays -1,
                // and the row is printed as plain text.
                index=Integer.parseInt(s.substring("#img".length(),"#img".length()+s.substring(4).indexOf("#")));
                }catch(Exception ex){}
                if (index>=0) {
                    isprint=false;
                    // An image row moves rowY down by the image height plus 4, not by the line
                    // height.
                    int imgw=images[index].getWidth();
                    int imgH=images[index].getHeight();
                     s=s.substring("#img".length()+s.substring(4).indexOf("#")+1);
                     GameCanvas.graphics.drawImage(images[index], xCur+alignOffsetX(al, imgw+GameCanvas.graphics.getFont().stringWidth(s)), rowY,  0|Graphics.TOP|Graphics.LEFT);
                     xCur+=imgw+4;
                     // The text is placed 4 pixels right of the image and half a line lower. It is
                     // centered on the combined width of the image and the text.
                     GameCanvas.graphics.drawString(s,xCur+alignOffsetX(al, imgw+GameCanvas.graphics.getFont().stringWidth(s)), rowY+lh/2, 0|Graphics.TOP|Graphics.LEFT);
                     rowY+=imgH+4;// 2 hang cach nhau 4px
                }
            }
            if (isprint==true){// plain text line, or an image tag that could not be parsed
                GameCanvas.graphics.drawString(s, xCur+alignOffsetX(al, GameCanvas.graphics.getFont().stringWidth(s)), rowY, 0|Graphics.TOP|Graphics.LEFT);
                rowY += lh;
            }
            
            charOff += ss[r].length();
        }
        GameCanvas.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        if(this.lineCount <= rows)return;
        if (icons==null) {
            GameCanvas.graphics.setColor(color);
            drawScrollBar(120 + alignOffsetX(al, this.textWidth) + this.textWidth, h + alignOffsetY(al, this.textHeight) + pad, this.scrollOffset, rows, this.lineCount, this.scrollBarWidth, this.textHeight - (pad << 1));
        }
        switch(GameCanvas.lastKeyPressed) {
                 case -2:
                 case 56:
                    ++this.scrollOffset;
                    if(this.scrollOffset + rows >= this.lineCount) {
                        this.scrollOffset = this.lineCount - rows;
                        return;
                     }
                    break;
                     case -1:
                     case 50:
                    --this.scrollOffset;
                    if(this.scrollOffset < 0) {
                        this.scrollOffset = 0;
                         }
                    break;
        }
               
    }
  
    /**
     * Draws an up arrow and a down arrow of height half = ceil(width / 2), a track between them,
     * and a thumb sized in proportion to visible / total. Example: width 5, height 100, visible 6,
     * total 12, offset 3 give half 3, track 92, thumb 6 * 88 / 12 = 44, and thumbY 3 * 44 / 6 =
     * 22.
     */
    public static void drawScrollBar(int x, int y, int offset, int visible, int total, int width, int height)
    {
        int half = width / 2 + width % 2;
        int track = height - (half << 1) - 2;
        int thumb = visible * (track - 4) / total;
        int hasThumb;
        int thumbY = (hasThumb = total - visible > 0 ? 1 : 0) != 0 ? offset * (track - 4 - thumb) / (total - visible) : 0;
        // Row k of each arrow is width - 2k wide. The top arrow narrows upward and the bottom
        // arrow narrows downward.
        for(int k = 0; k < half; ++k)
        {
            GameCanvas.graphics.drawLine(x + k, y + half - 1 - k, x + width - 1 - k, y + half - 1 - k);
            GameCanvas.graphics.drawLine(x + k, y + height - half + k, x + width - 1 - k, y + height - half + k);
        }
        GameCanvas.graphics.drawRect(x, y + half + 1, width - 1, track - 1);
        if(hasThumb != 0)GameCanvas.graphics.fillRect(x + 2, y + half + 1 + 2 + thumbY, width - 4, thumb);
    }

    /**
     * Sets the color for the next segment and then flips which color comes after it.
     */
    private void toggleColor()
    {
        GameCanvas.graphics.setColor(this.colorToggle == 0 ? this.primaryColor : this.secondaryColor);
        this.colorToggle = this.colorToggle == 0 ? 1 : 0;
    }

    /**
     * The stream holds an unsigned short line count, one unsigned byte per line giving its length
     * in decoded characters, an int byte count, and the UTF-8 bytes. Example: lengths 3 and 5 give
     * starts 0, 3 and 8. Each line is at most 255 characters, and the total must stay below 32768
     * because starts are shorts.
     */
    private void readLines(DataInputStream data) throws IOException {
        this.lineCount = data.readUnsignedShort();
        short[] starts = new short[this.lineCount + 1];

        for(int i = 1; i <= this.lineCount; ++i)
        {
            starts [i] = (short)(data.readUnsignedByte() + starts[i - 1]);
        }

        int readInt;
        byte[] bs = new byte[readInt = data.readInt()];
        data.readFully(bs, 0, readInt);
        String s = new String(bs, 0, readInt, "UTF-8");
        this.lines = new String[this.lineCount];

        for(int i = 0; i < this.lineCount; ++i) {
            this.lines[i] = s.substring(starts[i], starts[i + 1]);
        }

        System.gc();
    }

    /**
     * An index outside 0 to lineCount - 1 returns an empty string.
     */
    public final String getLine(int index)
    {
        return index >= 0 && index < this.lineCount ? this.lines[index] : "";
    }
    
    /**
     * Each line begins with oldwidth characters and grows one character at a time until one more
     * would be wider than dest. Byte 0 of the result is the line count and bytes 1 onward are the
     * line lengths. Lengths read back as positive only up to 127, and oldwidth must be above 0.
     */
    public static byte[] wrapBytes(String string,int dest,int oldwidth) {
        int max = string.length(),index=0;
        int i=oldwidth,cutCount=0;
        int[] cm = new int[max / oldwidth + 2];
            for (; ; ) { 
                if(max<=index+i)
                break;
                if (GameCanvas.textFont.substringWidth(string, index, i+1) > dest){
                   ++ cutCount;
                    cm[cutCount] = (byte) (i);
                   index+=i;
                    
                    i = oldwidth;
                } else {
                    i = i + 1;
                }
                
            }
                    ++ cutCount;
                    cm[cutCount] = (byte) (max - index);
                cm[0] = (byte) cutCount;
                byte[] rt=new byte[cm.length] ;
                for (int j = 0; j < rt.length; j++) {
                    rt[j]=(byte)cm[j];
                }
       return rt;
    }
    
    /**
     * Breaks at oldChar or '\n', and the break character is dropped. It also breaks before any
     * character that would push the width past width, and that character starts the next line. The
     * last segment is always added, so empty input gives one empty line and a trailing break gives
     * an empty final line.
     */
    public static String[] splitLines(String textLine, char oldChar, int width) 
    {
        int i = 0;
        int nLastIndex = 0;
        int nodeWidth = 0;
        int count = textLine.length();
        if(tempLines == null) 
        {
            tempLines = new Vector();
        }
        
        tempLines.removeAllElements();
        
        for (; i < count; ) 
        {
            char c = textLine.charAt(i);
            nodeWidth += GameCanvas.textFont.charWidth(c);
            if (c != oldChar && c != '\n') 
            {
                if(nodeWidth > width) 
                {
                    tempLines.addElement(textLine.substring(nLastIndex, i));
                    nodeWidth = GameCanvas.textFont.charWidth(c);
                    nLastIndex = i++;
                } 
                else 
                {
                    i++;
                }
            } 
            else 
            {
                tempLines.addElement(textLine.substring(nLastIndex, i));
                i++;
                nodeWidth = 0;
                nLastIndex = i;
            }
        }
        
        tempLines.addElement(textLine.substring(nLastIndex, i));
        
        String[] lines = new String[tempLines.size()];
        
        for (i = 0; i < lines.length; i++) 
        {
            lines[i] = (String) tempLines.elementAt(i);
        }
        
        tempLines.removeAllElements();
        tempLines = null;
        System.gc();
        return lines;
    }

    /**
     * Removes every oldChar, stores the rest in plainText, and returns where each removed
     * character stood in plainText. Example: "a|bc|d" finds 1 and 4, and subtracting each one's
     * index gives 1 and 3, the positions of 'b' and 'd' in "abcd".
     */
    private int[] splitOffsets(String original, char oldChar) 
    {
        int lastIndex = -1;
            int index = original.indexOf(oldChar, 0);
            
            Vector indexs = new Vector();
            StringBuffer sb = new StringBuffer();
            while(index >= 0)
            {
                sb.append(original.substring(lastIndex + 1, index));
                lastIndex = index;
                
                index = original.indexOf(oldChar, index+1);
                indexs.addElement(new StringBuffer().append(lastIndex).append("").toString());
            }
            
            // lastIndex is -1 or the position of a found character, both below the length, so the
            // tail after the last separator is always added.
            if(lastIndex < original.length())
            {
                sb.append(original.substring(lastIndex + 1, original.length()));
            }
            
            int[] res = new int[indexs.size()];
            
            for(int i = 0; i < res.length; i++)
            {
                String str = (String) indexs.elementAt(i);
                res[i] = Integer.parseInt(str);
            }
            indexs.removeAllElements();
            plainText = sb.toString();
            
            System.gc();
            for(int i = 0; i < res.length; i++)
            {
                res[i] -= i;
            }
        return res;
    }
}
