/*
 * MIDlet entry point that shows the menu screen while MenuScreen.menuActive is set and otherwise
 * runs the game canvas. Pause is forwarded to whichever of the two is in use.
 */
package game;

import app.dialog.GameCanvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class STA extends MIDlet {
   private MenuScreen menuScreen;
   private static GameCanvas gameCanvas;
   public static STA instance;

   public STA() {
      this.menuScreen = new MenuScreen(this);
   }

   public void startApp() {
      if (MenuScreen.menuActive) {
         Display.getDisplay(this).setCurrent(this.menuScreen);
      } else {
         this.startGame();
      }
   }

   public void pauseApp() {
      if (MenuScreen.menuActive) {
         if (this.menuScreen != null) {
            this.menuScreen.hideNotify();
         }
      } else if (gameCanvas != null) {
         gameCanvas.hideNotify();
      }

   }

   public void destroyApp(boolean unconditional) {
      if (gameCanvas != null) {
         try {
            // Asks the game loop to stop, then waits 200 ms so it can finish before the MIDlet
            // exits.
            GameCanvas.requestStop();
            Thread.sleep(200L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * The canvas is static, so only the first call builds it, drops the menu, publishes instance
    * and starts the canvas thread. Later calls just resume it with showNotify.
    */
   public final void startGame() {
      if (gameCanvas != null) {
         gameCanvas.showNotify();
      } else {
         this.menuScreen = null;
         instance = this;
         gameCanvas = new GameCanvas();
         Display.getDisplay(this).setCurrent(gameCanvas);
         new Thread(gameCanvas).start();
      }

   }

}
