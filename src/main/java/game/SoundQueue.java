/*
 * Background loop that plays a queued sound effect, checking every 100 ms. Callers set the name
 * and then set pending, and the loop clears the flag and plays the name through
 * GoldMineGame.playEffect.
 */
package game;

public final class SoundQueue implements Runnable {
   private String soundName;
   private boolean pending = false;
   private boolean running = true;

   public SoundQueue() {
      this.soundName = "";
   }

   private synchronized String getSoundName() {
      return this.soundName;
   }

   public final synchronized void setSoundName(String newSoundName) {
      this.soundName = newSoundName;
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
            // Clearing the flag before playing lets a request made during playback wait for the
            // next poll. Two requests within one poll give a single play of the latest name.
            this.setPending(false);
            GoldMineGame.playEffect(this.getSoundName(), false);
         }

         try {
            Thread.sleep(100L);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }
}
