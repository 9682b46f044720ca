/*
 * Animal that swims horizontally in the cloud layer with a pulsed stroke. Drag lowers its speed
 * each update, and when the speed reaches MIN_SPEED it resets to MAX_SPEED and the sprite switches
 * between two frames. The textures for both frames are fetched once in the constructor. The height
 * bobs on a sine of x around baseY, which is chosen again at random on each scene resize.
 */
package com.allarix.wp.gl;

import com.allarix.wp.lib.gl.Model;
import com.allarix.wp.lib.gl.TextureManagerBase;

public class Whale extends Animal {
   SpriteSheet.Sprite[] sprites = new SpriteSheet.Sprite[] {SpriteSheet.Sprite.whale1a, SpriteSheet.Sprite.whale1b};
   TextureManagerBase.Texture[] fbs = new TextureManagerBase.Texture[sprites.length];
   private int mAnimIndex;
   float timeSum = 0;
   long mNextTossInterval = 5000;
   private long mLastTossTime;

   public Whale(Scene scene) {
      super(scene, -1, -1);
      MAX_SPEED = 4f + getFromRange(2);
      // MIN_SPEED is about 20–30% of MAX_SPEED; this range sets how often the stroke cycle
      // repeats.
      MIN_SPEED = MAX_SPEED * (0.2f + getFromRange(0.1f));
      mDrag = 1f;
      mSpeedX = MAX_SPEED;
      mDir = rand.nextBoolean() ? 1 : -1;
      // The start x is uniform in [-mSize, mSize).
      x = mScene.mSize*2*rand.nextFloat() - mScene.mSize;
      mScrolls = true;
      layer = Model.Layer.Clouds;
      
      this.mTextureResId = sprites[0];
      float spriteRatio = PaperlandModel.getSpriteRatio(mTextureResId);
      spriteWidth = getSpriteWidth();
      refreshSpriteWidth();
      sy = spriteWidth / spriteRatio;
      
      for(int i=0; i<sprites.length; i++) {
         fbs[i] = scene.getTextureManager().getTexture(sprites[i], mShaderType);
      }
      
      mFreq = 0.5f;
      postInit();
   }
   
   protected float getSpriteWidth() {
      return 0.15f*mScene.mSizeH + getFromRange(0.03f);
   }
   
   @Override
   public void onSceneSizeChanged() {
      super.onSceneSizeChanged();
      // baseY is bigFishY minus up to a quarter of the scene height, chosen at random.
      baseY = mScene.bigFishY - (0.25f*mScene.mSizeH * rand.nextFloat());
   }
   
   @Override
   public void onUpdate(float dt) {
      super.onUpdate(dt);
      
      float delta = dt * 0.3f;
      
      // x from -mSize to mSize maps to 0..1, giving five bob cycles across the scene with an
      // amplitude of 1% of the scene height.
      y = baseY + mScene.mSizeH*0.01f*(float)Math.sin(2*Math.PI*5*(x*0.5/mScene.mSize + 0.5));
      
      // With mDrag 1 the speed falls by 0.3·dt per update; for example, going from 5 down to 1.25
      // takes about 12.5 units of dt.
      mSpeedX -= mDrag*delta;
      if(mSpeedX <= MIN_SPEED) {
         // Toggles between frames 0 and 1, and swaps the texture and batch handle to match.
         mAnimIndex = (mAnimIndex + 1) % 2;
         mSpeedX = MAX_SPEED;
         
         mTexture = fbs[mAnimIndex];
         mTextureResId = sprites[mAnimIndex];
         grabTexture(true);
         setBatchTextureHandle(mTexture.textureHandle);
      }
      
      float velX = mSpeedX * delta;
      x += mDir * velX;
      
      checkBounds();
   }
   
   @Override
   public boolean needsUniqueBatch() {
      return true;
   }

   @Override
   public HatInfo getHatInfo() {
      return new HatInfo(0.55f, 0.22f, 0.2f);
   }
}
