/*
 * Quad whose RGBA colour is blended each update between a day colour and a night colour, using the
 * scene TimeManager's scaler. The constructors turn ColorScale values into float arrays and keep
 * the int colours. initWeatherColors saves the current colours as clear and builds dreary and
 * snowy variants from the int colours. setWeatherColors then overwrites mColorDay and mColorNight
 * with weather blends, and the next updateColors writes the result into mColor.
 */
package com.allarix.wp.gl;

import com.allarix.wp.lib.gl.ColorScale;
import com.allarix.wp.lib.gl.ColorUtil;
import com.allarix.wp.lib.gl.Util;
import com.allarix.wp.settings.MyPrefEnums;

public abstract class TwoColorModel extends TimedModel{
   protected float mColorDay[];
   protected float mColorNight[];
   private int mColorDayInt;
   private int mColorNightInt;
   /**
    * Holds the scaler from the last doUpdate that had both colours and a TimeManager; -1 before
    * that.
    */
   protected float mLastTimeScaler = -1;
   /**
    * These six arrays start as zeros and are filled only by initWeatherColors, so setWeatherColors
    * must not run before it.
    */
   private float[] mColorDayClear = new float[4];
   private float[] mColorDayDreary = new float[4];
   private float[] mColorDaySnowy = new float[4];
   private float[] mColorNightClear = new float[4];
   private float[] mColorNightDreary = new float[4];
   private float[] mColorNightSnowy = new float[4];
   /**
    * Subclasses can scale these to weaken or strengthen the weather tint; the default of 1 uses
    * the given amounts unchanged.
    */
   protected float drearyAdj = 1;
   protected float snowyAdj = 1;

   public TwoColorModel(Scene scene, float size, int color) {
      super(scene);
      init(new ColorScale(color), new ColorScale(color));
   }

   public TwoColorModel(Scene scene, int color) {
      super(scene, color);
      init(new ColorScale(color), new ColorScale(color));
   }

   public TwoColorModel(Scene scene, int colorDay, int colorNight) {
      super(scene);
      init(new ColorScale(colorDay), new ColorScale(colorNight));
   }
   
   public TwoColorModel(Scene scene, ColorScale colorDay, ColorScale colorNight) {
      super(scene);
      init(colorDay, colorNight);
   }
   
   public TwoColorModel(Scene scene, MyPrefEnums.PrefEnum sharedPrefsColorSky1, MyPrefEnums.PrefEnum sharedPrefsColorSky1Night) {
      super(scene);
      init(mParams.getColorScale(sharedPrefsColorSky1), mParams.getColorScale(sharedPrefsColorSky1Night));
   }

   private void init(ColorScale colorScaleDay, ColorScale colorScaleNight) {
      pushNewColors(colorScaleDay, colorScaleNight);
   }

   protected void pushNewColors(ColorScale colorScaleDay, ColorScale colorScaleNight) {
      mColorDay = toFloats(colorScaleDay);
      mColorNight = toFloats(colorScaleNight);
      mColorDayInt = colorScaleDay.intColor;
      mColorNightInt = colorScaleNight.intColor;
   }
   
   @Override
   protected void initialize() {
      genTexCoordsCrinkleData();
      genTexCoordsAtlasData();
      
      super.initialize();
   }
   
   protected float[] toFloats(ColorScale colorScale) {
      return new float[] {colorScale.r, colorScale.g, colorScale.b, colorScale.a};
   }

   @Override
   public void doUpdate(float dt) {
      super.doUpdate(dt);
      // TimedModel copies mTm from the scene, so this skips updates while the scene has no
      // TimeManager.
      if(mColorDay!=null && mColorNight!=null && mTm!=null) {
         float scaler = getTimeOfDayScaler();
         updateColors(scaler);
         mLastTimeScaler = scaler;
      }
   }

   /**
    * Reapplies the last scaler after the day or night colours change, as setWeatherColors does.
    */
   protected void updateColors() {
      updateColors(mLastTimeScaler);
   }
   
   protected void updateColors(float scaler) {
      // The endpoints copy alpha from the source colour; blends in between force alpha to 1.
      if(scaler == 0) {
         fillColor(mColor, mColorNight);
      } else if(scaler == 1) {
         fillColor(mColor, mColorDay);
      } else {
         for(int i=0; i<3; i++)
            mColor[i] = Util.lerp(mColorNight[i], mColorDay[i], scaler);
         mColor[3] = 1;
      }
   }
   
   protected void fillColor(float[] dest, float[] source) {
      dest[0] = source[0];
      dest[1] = source[1];
      dest[2] = source[2];
      dest[3] = source[3];
   }
   
   /**
    * If this is called again after setWeatherColors, the already tinted mColorDay and mColorNight
    * become the new clear colours, while the dreary and snowy variants still come from the int
    * colours.
    */
   public void initWeatherColors(float dreary, float snowy) {
      fillColor(mColorDayClear, mColorDay);
      fillColor(mColorDayDreary, getDreary(mColorDayInt));
      fillColor(mColorDaySnowy, getSnowy(mColorDayInt, true));
      
      fillColor(mColorNightClear, mColorNight);
      fillColor(mColorNightDreary, getDreary(mColorNightInt));
      fillColor(mColorNightSnowy, getSnowy(mColorNightInt, false));
      
      setWeatherColors(dreary, snowy);
   }
   
   public void setWeatherColors(float dreary, float snowy) {
      dreary *= drearyAdj;
      snowy *= snowyAdj;
      lerpWeatherColors(mColorDay, mColorDayClear, mColorDayDreary, dreary, mColorDaySnowy, snowy);
      lerpWeatherColors(mColorNight, mColorNightClear, mColorNightDreary, dreary, mColorNightSnowy, snowy);
      updateColors();
   }
   
   private void lerpWeatherColors(float[] destColor, float[] clearColor, 
         float[] drearyColor, float perc, float[] snowyColor, float snowyPerc) {
      for(int i=0; i<4; i++) {
         destColor[i] = Util.lerp(clearColor[i], drearyColor[i], perc);
         destColor[i] = Util.lerp(destColor[i], snowyColor[i], snowyPerc);
      }
   }
   
   private float[] getDreary(int inColor) {
      float[] hsvs = new float[3];
      ColorUtil.colorToHsb(inColor, hsvs);
      float h = hsvs[0];
      // Dreary keeps the hue, cuts saturation to 40% and brightness to 70%.
      float s = hsvs[1] * 0.4f;
      float v = hsvs[2] * 0.7f;
      int newInColor = ColorUtil.HSBtoColor(h, s, v);
      return toFloats(new ColorScale(newInColor));
   }
   
   private float[] getSnowy(int inColor, boolean isDay) {
      float[] hsvs = new float[3];
      ColorUtil.colorToHsb(inColor, hsvs);
      float h = hsvs[0];
      float s = hsvs[1] * (isDay ? 0.5f : 0.3f);
      float v = hsvs[2];
            // Day snow brightens toward white, so v = 0.6 becomes (0.9 + 0.8)·0.5 = 0.85; night
            // snow multiplies v by 1.2, and both results are capped at 1.
            v = isDay ? (hsvs[2]*1.5f + 0.8f)*0.5f : hsvs[2]*1.2f;
      if(v>1)
         v=1;
      int newInColor = ColorUtil.HSBtoColor(h, s, v);
      return toFloats(new ColorScale(newInColor));
   }
}
