/*
 * Fish variant with two animation frames and fixed body and fin colors. A seahorse that has a
 * parent copies the parent's position plus a random offset every frame. One without a parent bobs
 * along a sine path, slows under drag, jumps back to full speed at the minimum, and shows frame 1
 * only while its speed is at or above mSwapSpeed.
 */
package com.allarix.wp.gl;

import com.allarix.wp.lib.gl.ColorScale;
import com.allarix.wp.lib.gl.IColorPreference;
import com.allarix.wp.lib.gl.Util;

public class Seahorse extends Fish {
    private Seahorse mParent = null;

    public Seahorse(Scene scene, Seahorse parent) {
        super(scene, false);
        mParent = parent;
        newFishColors();
        MAX_SPEED = 2.5f + getFromRange(0.5f);
        MIN_SPEED = 0.25f;
        mDrag = 0.25f;
        mSpeedX = MAX_SPEED;
        mDir = rand.nextBoolean() ? 1 : -1;
        mFreq = 0.25f;
        // mSwapSpeed is computed from the final speed limits. With MAX_SPEED 2.5 it is 0.25 + 0.2
        // * 2.25 = 0.7.
        postInit();
        mSwapSpeed = Util.lerp(MIN_SPEED, MAX_SPEED, 0.2f);
        refreshSpriteWidth();

        changeColorOnBounds = false;
    }

    @Override
    protected SpriteSheet.Sprite[] getSprites() {
        return new SpriteSheet.Sprite[]{
                SpriteSheet.Sprite.seahorse1b,
                SpriteSheet.Sprite.seahorse1a
        };
    }

    @Override
    protected float getSpriteWidth() {
        // Draws a fresh random factor on every call, so each call can store a different
        // spriteWidth.
        spriteWidth = 0.07f * mScene.mSizeH * (1.0f + getFromRange(0.25f));
        return spriteWidth;
    }

    @Override
    public void onSceneSizeChanged() {
        super.onSceneSizeChanged();
        // The factor runs from 0.85 to 1.0, which places baseY between 0.425 and 0.5 of mSizeH
        // below littleFishY.
        baseY = mScene.littleFishY - Util.lerp(0.85f, 1.0f, rand.nextFloat()) * 0.5f * mScene.mSizeH;

        // Offsets from the parent are drawn again on every resize.
        parentOffsetX = getFromRange(0.15f * mScene.mSizeH);
        parentOffsetY = getFromRange(0.05f * mScene.mSizeH);
    }

    @Override
    protected void newFishColors() {
        int randVal = IColorPreference.getRandomMaterialColor(rand);
        ColorScale colorBright = new ColorScale(randVal);
        float brightPerc = 1.1f;
        Util.applyColorChangePerc(colorBright, brightPerc, 1.0f);
        randVal = IColorPreference.getRandomMaterialColor(rand);
        Util.applyColorChange(new ColorScale(randVal), 1, -0.2f);
        // pushNewColors receives the body color in both slots. The fin color goes to color1 as
        // floats.
        ColorScale colorBody = new ColorScale(0xfffbc02d);
        ColorScale colorFins = new ColorScale(0xffd55956);
        pushNewColors(colorBody, colorBody);
        color1 = toFloats(colorFins);
    }

    @Override
    protected void onPhysics(float delta) {
        if (mParent != null) {
            // A child only follows its parent. If the child is updated before the parent, it
            // trails the parent by one frame.
            x = mParent.x + parentOffsetX;
            y = mParent.y + parentOffsetY;
        } else {
            delta *= 0.3f;

            // Bobs by 1% of mSizeH. x running from -mSize to mSize maps the phase term from 0 to
            // 1, giving five full waves across the width.
            y = baseY + (mScene.mSizeH * 0.01f) * (float) Math.sin(Math.PI * 10 * ((x * 0.5) / mScene.mSize + 0.5));

            mSpeedX -= mDrag * delta;

            int oldIndex = mAnimIndex;

            // Frame 0 shows below mSwapSpeed and frame 1 at or above it.
            mAnimIndex = mSpeedX < mSwapSpeed ? 0 : 1;

            // The texture is fetched again only when the frame actually changes.
            if (oldIndex != mAnimIndex) {
                mTexture = fbs[mAnimIndex];
                mTextureResId = sprites[mAnimIndex];
                grabTexture(true);
                setBatchTextureHandle(mTexture.textureHandle);
            }

            // Drag pulls the speed down to the minimum, and it then jumps back to the maximum,
            // which gives pulsed swimming.
            if (mSpeedX <= MIN_SPEED) {
                mSpeedX = MAX_SPEED;

            }
            float vel = mSpeedX * delta;
            // mDir is +1 or -1, so it sets the direction of travel.
            x += vel * mDir;
            checkBounds();
        }
    }

    private float parentOffsetX;
    private float parentOffsetY;
}
