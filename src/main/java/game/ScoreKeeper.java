/*
 * Holds static score state: the running score, a pending bonus, the stage counter, the level's
 * gold and two best scores. The best scores are kept in GameCanvas save bits at 14004 and 14132.
 * saveScores writes both before calling saveRecord, and loadScores reads them back.
 */
package game;

import app.dialog.GameCanvas;

public final class ScoreKeeper {
   private static int currentStage = 0;
   private static int pendingBonus = 0;
   private static int bestScoreA = 0;
   private static int bestScoreB = 0;
   private static int levelGold = 0;
   private static int score = 0;

   public static void loadScores() {
      bestScoreA = GameCanvas.readSaveBits(14004, 0);
      bestScoreB = GameCanvas.readSaveBits(14132, 0);
   }

   public static void saveScores() {
      GameCanvas.writeSaveBits(bestScoreA, 14004, 0);
      GameCanvas.writeSaveBits(bestScoreB, 14132, 0);
      GameCanvas.saveRecord();
   }

   /**
    * Row 0 keeps the higher of value and bestScoreB, and row 3 the higher of value and bestScoreA.
    * Other rows change nothing.
    */
   public static void updateBest(int row, int value) {
      switch (row) {
         case 0:
            bestScoreB = value > bestScoreB ? value : bestScoreB;
            break;
         case 3:
            bestScoreA = value > bestScoreA ? value : bestScoreA;
      }

   }

   public static void resetBest() {
      bestScoreA = 0;
      bestScoreB = 0;
   }

   public static void addScore(int amount) {
      score += amount;
   }

   public static void clearScore(int amount) {
      score = 0;
   }

   public static int getScore() {
      return score;
   }

   public static int getLevelGold() {
      return levelGold;
   }

   public static void setLevelGold(int gold) {
      levelGold = gold;
   }

   public static int getBonus() {
      return pendingBonus;
   }

   public static void setBonus(int bonus) {
      pendingBonus = bonus;
   }

   public static void addBonus(int bonus) {
      pendingBonus += bonus;
   }

   public static int getStage() {
      return currentStage;
   }

   public static void resetStage(int stage) {
      currentStage = 0;
   }

   public static void nextStage() {
      ++currentStage;
   }

   /**
    * Below level 49 the gold is (level + 1) * 200 + 100, so level 0 gives 300 and level 48 gives
    * 9900. Later levels take randomInRange(5000, 9900).
    */
   public static final int levelGoldFor(int level) {
      return level < 49 ? (level + 1) * 200 + 100 : GameCanvas.randomInRange(5000, 9900);
   }

   public static int computeTarget() {
      // The percentage is 52 plus twice the stage, capped at 200 from stage 74 on. Stage 0 with
      // 1000 gold gives a target of 520.
      int percent = Math.min(200, 50 + (currentStage << 1) + 2);
      return levelGold * percent / 100;
   }

   public static int computeTargetFor(int stage) {
      int percent = Math.min(200, 50 + (stage << 1) + 2);
      return levelGold * percent / 100;
   }
}
