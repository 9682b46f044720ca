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
      Scene my = ((Scene)mScene);
      // Runs from waterVisibleTopY to waterTopY, centred between the two. The cast requires mScene
      // to be a Scene.
      sy = my.waterTopY - my.waterVisibleTopY;
      y = my.waterVisibleTopY + sy*0.5f;
   }
}
