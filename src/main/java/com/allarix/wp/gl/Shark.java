/*
 * Animal that swims sideways with two frames, either shark or, when whales are allowed and a coin
 * flip lands, orca. Background sharks move at reduced speed and drag. Each frame they bob on a
 * sine path and lose speed. On reaching the minimum they switch frames and jump back to full
 * speed. Only foreground sharks return hat placement data.
 */
package com.allarix.wp.gl;

import com.allarix.wp.lib.gl.Model;
import com.allarix.wp.lib.gl.TextureManagerBase;

public class Shark extends Animal {
    public Shark(Scene scene, int sharedPrefsColor, boolean foreground, boolean allowWhales) {
        super(scene, sharedPrefsColor, sharedPrefsColor);
        // Field initializers run before this body, so fbs already holds two slots, which matches
        // the two orca frames.
        if (allowWhales && rand.nextBoolean()) {
            sprites = new SpriteSheet.Sprite[]{
                    SpriteSheet.Sprite.orca1a,
                    SpriteSheet.Sprite.orca1b,
            };
        }
        mForeground = foreground;
        // Background scaling: with a zero random term, a foreground shark gets MAX 5 and MIN 1.25,
        // while a background one gets MAX 1.5, MIN 0.1125 and drag 0.6.
        float speedScaler = foreground ? 1.0f : 0.3f;
        MAX_SPEED = (5.0f + getFromRange(2.0f)) * speedScaler;
        MIN_SPEED = MAX_SPEED * speedScaler * (0.25f + getFromRange(0.1f));
        mDrag = 2.0f * speedScaler;
        mSpeedX = MAX_SPEED;
        mDir = rand.nextBoolean() ? 1 : -1;
        // Starts at a uniform random x from -mSize up to mSize.
        x = mScene.mSize * 2.0f * rand.nextFloat() - mScene.mSize;
        mScrolls = true;
        layer = Model.Layer.Clouds;
        mTextureResId = sprites[0];
        // ratio determined by width to height ratio of image
        float spriteRatio = getSpriteRatio(mTextureResId);
        // The width is set before refreshSpriteWidth runs. sy is then derived from the sprite
        // ratio: a ratio of 2 with width 0.4 gives sy 0.2.
        spriteWidth = mScene.mSizeH * (0.4f + getFromRange(0.1f));
        refreshSpriteWidth();
        sy = spriteWidth / spriteRatio;
        mTextureResId = sprites[0];

        // Each frame's texture is fetched once here, so onUpdate can swap frames without further
        // lookups.
        for (int i = 0; i < sprites.length; i++) {
            fbs[i] = scene.getTextureManager().getTexture(sprites[i], mShaderType);
        }

        mFreq = 0.1f;
        postInit();
    }

    @Override
    public void onSceneSizeChanged() {
        super.onSceneSizeChanged();
        // Places baseY up to a quarter of mSizeH below bigFishY, using a new random value on every
        // resize.
        baseY = mScene.bigFishY - rand.nextFloat() * 0.25f * mScene.mSizeH;
    }

    SpriteSheet.Sprite[] sprites = {
            SpriteSheet.Sprite.shark1a,
            SpriteSheet.Sprite.shark1b,
    };
    TextureManagerBase.Texture[] fbs = new TextureManagerBase.Texture[sprites.length];
    float timeSum = 0;
    private int mAnimIndex;
    private final boolean mForeground;
    long mNextTossInterval = 5_000;
    private long mLastTossTime;

    @Override
    public void onUpdate(float delta) {
        super.onUpdate(delta);

        delta = delta * 0.3f;

        // The same bob as the seahorse: an amplitude of 1% of mSizeH and five waves across the
        // scene width.
        y = baseY + (mScene.mSizeH * 0.01f) * (float) Math.sin(Math.PI * 10 * ((x * 0.5) / mScene.mSize + 0.5));

        mSpeedX -= mDrag * delta;

        if (mSpeedX <= MIN_SPEED) {
            // Alternates between frames 0 and 1 each time the speed bottoms out, then restores the
            // maximum speed.
            mAnimIndex = (mAnimIndex + 1) % 2;
            mSpeedX = MAX_SPEED;
            mTexture = fbs[mAnimIndex];
            mTextureResId = sprites[mAnimIndex];
            grabTexture(true);
            setBatchTextureHandle(mTexture.textureHandle);
        }
        float vel = mSpeedX * delta;
        x += vel * mDir;
        checkBounds();
    }

    @Override
    public boolean needsUniqueBatch() {
        return true;
    }

    @Override
    public Animal.HatInfo getHatInfo() {
        // Background sharks return null. Foreground sharks get a new HatInfo on every call.
        return !mForeground ? null : new Animal.HatInfo(
                0.5f,
                0.22f,
                0.15f
        );
    }
}
