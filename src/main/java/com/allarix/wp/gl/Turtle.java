/*
 * Octopus variant with two turtle sprite frames, a width of 0.16 of the scene height plus
 * getFromRange(0.05f), and no HatInfo.
 */
package com.allarix.wp.gl;

public class Turtle extends Octopus {
   public Turtle(Scene scene) {
      super(scene);
   }
   
   @Override
   protected SpriteSheet.Sprite[] getSprites() {
      return new SpriteSheet.Sprite[] {SpriteSheet.Sprite.turtle, SpriteSheet.Sprite.turtle2};
   }
   
   @Override
   protected float getSpriteWidth() {
      return 0.16f*mScene.mSizeH + getFromRange(0.05f);
   }
   
   @Override
   public HatInfo getHatInfo() {
      return null;
   }
}
