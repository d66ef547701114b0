package game;

public final class TextSaver implements Runnable {
   private String text;
   private boolean pending = false;
   private boolean running = true;

   public TextSaver() {
      this.text = "";
   }

   private synchronized String getText() {
      return this.text;
   }

   public final synchronized void setText(String newText) {
      this.text = newText;
   }

   private synchronized boolean isPending() {
      return this.pending;
   }

   public final synchronized void setPending(boolean newPending) {
      this.pending = newPending;
   }

   public final void run() {
      while(this.running) {
         if (this.isPending()) {
            this.setPending(false);
            GoldMineGame.playEffect(this.getText(), false);
         }

         try {
            Thread.sleep(100L);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }
}
