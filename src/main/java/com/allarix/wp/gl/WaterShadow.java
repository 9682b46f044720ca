package com.allarix.wp.gl;

import com.allarix.wp.lib.gl.SceneBase;

public class WaterShadow extends TexturedQuad {
   public WaterShadow(SceneBase scene, int color) {
      super(scene, color);
   }
   
   @Override
   public void onSceneSizeChanged() {
      super.onSceneSizeChanged();
      refreshMaxWidth();
      // Runs from waterVisibleTopY to waterTopY, centred between the two.
      sy = mScene.waterTopY - mScene.waterVisibleTopY;
      y = mScene.waterVisibleTopY + sy*0.5f;
   }
}
