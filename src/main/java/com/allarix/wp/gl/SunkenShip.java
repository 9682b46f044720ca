/*
 * Places one sunken ship sprite on the Mountain1 layer, scrolling with the scene. The constructor
 * picks the sprite, sizes it from the sprite's ratio and places it somewhere within the scene
 * width. onSceneSizeChanged sets its height from the hills' bottom edge, and onUpdate moves it
 * back when it leaves the scene width.
 */
package com.allarix.wp.gl;

import com.allarix.wp.lib.gl.Model;

public class SunkenShip extends TwoColorModel {

    public SunkenShip(Scene scene, int colorDayPref, int colorNightPref) {
        super(scene, colorDayPref, colorNightPref);

        x = getFromRange(mScene.mSize);
        mScrolls = true;
        layer = Model.Layer.Mountain1;

        mTextureResId = getRandomSprite(sprites);

        float  spriteRatio =  PaperlandModel.getSpriteRatio(mTextureResId);
        sx = mScene.mSizeH * 0.5f;
        // Width is half the scene height and height follows the sprite's ratio, so the image is
        // not stretched.
        sy = sx / spriteRatio;
    }

    @Override
    public void onSceneSizeChanged() {
        super.onSceneSizeChanged();
        y  = mScene.hillsVisibleBottomY + 0.6f * sy;
    }

    @Override
    public void onUpdate(float dt) {
        super.onUpdate(dt);

        if (x < -mScene.mSize) {
            // Half the time the ship wraps to the opposite side by adding 2 times mSize; from x =
            // -11 with mSize 10 it lands at 9. Otherwise it is clamped to the edge.
            if (rand.nextBoolean()) x += 2 * mScene.mSize;
            else x = -mScene.mSize; //keep it constrained
            // Recomputes y for the new position.
            onSceneSizeChanged();
        }

        if (x > mScene.mSize) {
            if (rand.nextBoolean()) x -= 2 * mScene.mSize;
            else x = mScene.mSize; //keep it constrained
            onSceneSizeChanged();
        }

    }

    protected SpriteSheet.Sprite[] getSprites() {
        // Both entries are the same, so getRandomSprite always returns sunkenship.
        return new SpriteSheet.Sprite[] {
                SpriteSheet.Sprite.sunkenship,
                SpriteSheet.Sprite.sunkenship
        };
    }

    @Override
    public boolean needsUniqueBatch() {
        return true;
    }

    private SpriteSheet.Sprite getRandomSprite(SpriteSheet.Sprite[] s) {
        return s[rand.nextInt(s.length)];
    }

    SpriteSheet.Sprite[] sprites = getSprites();
}
