/*
 * Textured quad that stores the scene's TimeManager at construction, so subclasses can read the
 * shared day/night scaler.
 */
package com.allarix.wp.gl;

public class TimedModel extends TexturedQuad {
   TimeManager mTm = null;
   
   public TimedModel(Scene scene) {
      super(scene);
      init(scene);
   }

   public TimedModel(Scene scene, int color) {
      super(scene, color);
      init(scene);
   }

   public void init(Scene scene) {
      mTm = scene.mTimeManager;
   }
   
   protected float getTimeOfDayScaler() {
      return mTm.getTimeOfDayScaler();
   }
}
