/*
 * Shows dialogue from a script read through TextView, where lines equal to "split" separate
 * numbered entries. selectEntry loads an entry's first line through showLine, which moves an
 * optional "@" head marker into leftHead or rightHead and wraps the rest. advance steps state once
 * per frame through a reveal and colour fade or a two-pixel scroll. paint draws the panel for the
 * current state. onKey moves on only while state is 0.
 */
package game;

import app.dialog.GameCanvas;
import app.dialog.TextView;
import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;

public final class TextPanel {
   private TextView script;
   private static String SPLIT_MARKER = "split";
   private int entryCount;
   private int[] entryOffsets;
   /**
    * Slot 0 is read as the wrapped line count, and each later slot as the character count of one
    * wrapped line.
    */
   private byte[] lineWidths;
   private int lineIndex;
   private int entryIndex;
   private int entryNo;
   private int startLine;
   private int endIndex;
   private String text;
   private GoldMineGame game;
   private int leftHead;
   private int rightHead;
   private int color;
   private int alpha;
   private int scrollOffset;
   private int textY;
   /**
    * 0 is idle, 1 to 10 scroll, and 100 to 107 reveal and fade.
    */
   private int state;
   private int[] colorTable;
   private int currentColor;
   private int timeout;

   public TextPanel(DataInputStream stream, GoldMineGame game) {
      this.entryCount = 0;
      this.lineIndex = 0;
      this.entryIndex = 0;
      this.entryNo = 0;
      this.startLine = 0;
      this.endIndex = 0;
      this.text = "";
      this.leftHead = -1;
      this.rightHead = -1;
      this.color = 16777215;
      this.alpha = 100;
      this.scrollOffset = 0;
      this.textY = 266;
      this.state = 0;
      this.colorTable = new int[]{4008720, 7428667, 11501888, 13279332, 14331245, 14465142};
      this.currentColor = 0;
      this.timeout = 20;
      this.leftHead = -1;
      this.rightHead = -1;
      this.text = "";
      this.game = game;

      // A failed load is swallowed, leaving entryOffsets null, so a later selectEntry would throw.
      try {
         this.script = new TextView();
         this.script.loadStream(stream);
         stream.close();
         int count = 0;

         int line;
         for(line = 0; line < this.script.lineCount; ++line) {
            if (this.script.getLine(line).equals(SPLIT_MARKER)) {
               ++count;
            }
         }

         this.entryCount = count + 1;
         this.entryOffsets = new int[this.entryCount + 1];
         this.entryOffsets[0] = 0;
         this.entryOffsets[this.entryCount] = this.script.lineCount;
         count = 0;

         for(line = 0; line < this.script.lineCount; ++line) {
            if (this.script.getLine(line).equals(SPLIT_MARKER)) {
               this.entryOffsets[count + 1] = line;
               ++count;
            }
         }
      } catch (Exception e) {
      }

   }

   public final void setBackground(int newColor, int extra) {
      this.color = newColor;
      this.alpha = 80;
   }

   public final void paint(Graphics g, int x, int y) {
      // Nothing is drawn before the first selectEntry, since entryIndex and endIndex both start at
      // 0.
      if (!this.isAtEnd()) {
         if (this.state == 101) {
            g.setClip(x + 105, y + 303, 60, 17);
         }

         if (this.state == 102) {
            g.setClip(x + 60, y + 286, 120, 34);
         }

         GameScreen.miscImages.getRawImage(84);
         g.drawImage(GameScreen.miscImages.image, x + 120, y + 320 - 68 + 2, Graphics.BOTTOM | Graphics.LEFT);
         GoldMineGame.drawBadge(g, x, y + 320 - 68, this.color, this.alpha);
         GameCanvas.graphics.setClip(0, 0, 240, 320);
         if (this.state != 101 && this.state != 102) {
            int start = 0;
            // length comes from the raw script line, which still holds any head marker, so end is
            // clamped to text.length() below.
            int length = this.script.getLine(this.entryIndex).length();

            // Wrapped line k starts at the sum of lineWidths[1..k] and runs for lineWidths[k+1]
            // characters, and the last one runs to the end. With {3, 5, 7, 4}, the pieces are
            // [0,5), [5,12) and [12, length).
            for(int line = 0; line < this.lineWidths[0]; ++line) {
               if (line == 0) {
                  start = 0;
               } else {
                  start += this.lineWidths[line];
               }

               int end;
               if (line + 1 >= this.lineWidths[0]) {
                  end = length;
               } else {
                  end = start + this.lineWidths[line + 1];
               }

               g.setColor(this.currentColor);
               // A 40-pixel band with 20-pixel spacing shows two wrapped lines.
               g.setClip(x + 0, y + 266, 240, 40);
               g.drawString(this.text.substring(start, end > this.text.length() ? this.text.length() : end), x + 22, y + this.textY + line * 20, Graphics.TOP | Graphics.LEFT);
               g.setClip(0, 0, 240, 320);
            }

         }
      }
   }

   public final void advance() {
      int next;
      boolean done;
      // Each scroll call lowers textY by 2 until (state + 1) * 2 exceeds timeout. From state 1
      // with timeout 20 that takes ten calls, which is 20 pixels or one line.
      if (this.state > 0 && this.state < 100) {
         this.textY -= 2;
         next = this.state + 1;
         if (next << 1 > this.timeout) {
            done = true;
         } else {
            done = false;
         }

         if (done) {
            this.state = 0;
         } else {
            this.state = next;
         }
      }

      // States 101 and 102 pass with no colour change. From 103 on, currentColor steps from
      // colorTable[5] down to colorTable[0], and then state returns to 0.
      if (this.state >= 100) {
         next = this.state + 1;
         if (next < 103) {
            done = true;
         } else {
            done = false;
         }

         if (done) {
            this.state = next;
         } else {
            this.currentColor = this.colorTable[108 - next];
            if (next > 107) {
               done = true;
            } else {
               done = false;
            }

            if (done) {
               this.state = 0;
            } else {
               this.state = next;
            }
         }
      }

   }

   public final void onKey(int key) {
      switch (key) {
         case -5:
         case 53:
            if (this.isAtEnd()) {
               return;
            }

            if (this.state != 0) {
               return;
            }

            ++this.lineIndex;
            // With three wrapped lines, the first press scrolls and the second shows the next
            // script line.
            int lastLine = this.lineIndex + 1 < this.lineWidths[0] ? 0 : 1;
            if (lastLine != 0) {
               ++this.entryIndex;
               // endIndex is the next "split" line or the line count, so a marker is never shown.
               if (this.isAtEnd()) {
                  return;
               }

               this.showLine(this.entryIndex);
            } else {
               this.state = 1;
            }
            break;
         default:
            break;
      }
   }

   public final boolean isAtEnd() {
      return this.entryIndex >= this.endIndex;
   }

   public final void selectEntry(int entry) {
      this.entryNo = entry;
      this.startLine = this.entryOffsets[this.entryNo];
      this.endIndex = this.entryOffsets[this.entryNo + 1];
      if (this.startLine != 0) {
         ++this.startLine;
      }

      this.showLine(this.startLine);
   }

   private void showLine(int index) {
      this.entryIndex = index;
      this.lineIndex = 0;
      String line = this.script.getLine(this.entryIndex);
      int markerStart = line.indexOf("@");
      // For "@L3@Hello", markerEnd is 3, the head is 3 on the left, and the text becomes "Hello".
      // Any letter other than L picks the right side, and a head that fails to parse as an integer
      // clears both sides.
      if (markerStart >= 0) {
         int markerEnd;
         if ((markerEnd = markerStart + 1 + line.substring(markerStart + 1).indexOf("@")) < 0) {
            System.out.println("格式错误：" + line);
         }

         String headText = line.substring(markerStart + 2, markerEnd);
         System.out.println(headText);
         boolean isLeft = line.substring(markerStart + 1, markerStart + 2).startsWith("L");
         int head = -1;

         try {
            head = Integer.parseInt(headText);
         } catch (Exception e) {
            head = -1;
         }

         if (head == -1) {
            this.rightHead = -1;
            this.leftHead = -1;
         } else if (isLeft) {
            this.leftHead = head;
            this.rightHead = -1;
         } else {
            this.leftHead = -1;
            this.rightHead = head;
         }

         line = line.substring(markerEnd + 1);
         System.out.println("leftHead: " + this.leftHead + "rightHead:" + this.rightHead + " >> ");
      }

      this.text = line;
      System.out.println(this.text);
      this.lineWidths = TextView.wrapBytes(line, 195, 8);
      this.scrollOffset = 0;
      this.textY = 266;
      this.state = 100;
   }
}
