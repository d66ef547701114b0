/*
 * Lazily created singleton that answers resource requests with one of GameScreen's static image
 * archives.
 */
package game;

import app.graphics.loader.ResourceProvider;
import app.resource.BinArchive;

public final class ResourceLookup implements ResourceProvider {
   private static ResourceLookup instance;

   private ResourceLookup() {
   }

   public static ResourceLookup getInstance() {
      if (instance == null) {
         instance = new ResourceLookup();
      }

      return instance;
   }

   /**
    * Only category 3 resolves. Indexes 1 to 4 give the char, hook, interface and misc archives,
    * any other index gives catchImages, and every other category gives null.
    */
   public final BinArchive resolve(int category, int index) {
      switch (category) {
         case 3:
            switch (index) {
               case 1:
                  return GameScreen.charImages;
               case 2:
                  return GameScreen.hookImages;
               case 3:
                  return GameScreen.interfaceImages;
               case 4:
                  return GameScreen.miscImages;
               default:
                  return GameScreen.catchImages;
            }
         default:
            return null;
      }
   }
}
