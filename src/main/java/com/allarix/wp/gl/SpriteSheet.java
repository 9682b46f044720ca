/*
 * Lists every drawable piece in the scene's sprite sheets: each Sprite constant records a
 * rectangle (x, y, width, height) and the drawable resource that holds it. TextureManager and
 * TexturedQuad pass these fields to getTexture to build a texture for one sprite, using its
 * ordinal as the first argument. The enum also builds cached name and id arrays from the sprites
 * flagged inUse, for selection lists, and can look a sprite up by id.
 */
package com.allarix.wp.gl;

import com.allarix.paperlandlib.R;

import java.util.ArrayList;

public class SpriteSheet {

    /**
     * Sheet height and width, shared by every resource listed below.
     */
    public static final float h = 1024, w = 1024;

    public static enum Sprite {

        /**
         * Constants are grouped by the drawable they come from; the position fields are relative
         * to that resource, so equal coordinates in different groups, such as 0,0, name different
         * images.
         */
        sunkenship	(0	,0	,791,612,R.drawable.images1),
        /**
         * The a/b pairs share one size and sit side by side, which suits two frames of the same
         * creature.
         */
        shark1b     (0	,634,480,269,R.drawable.images1),
        shark1a     (502,634,480,269,R.drawable.images1),
        coral4   	(813,0	,201,386,R.drawable.images1),
        reindeerhat1   	(813,408	,206,196,R.drawable.images1),
        rock3       (0  ,925,154,91, R.drawable.images1),
        rock1       (176,925,137,95, R.drawable.images1),
        crab1b      (335,925,129,99, R.drawable.images1),
        crab1a      (502,925,129,98, R.drawable.images1),
        fish1b      (653,925,118,96, R.drawable.images1),
        rock2       (793,925,166,56, R.drawable.images1)



        ,light	(0,0	,200,1000,	R.drawable.images2)
        ,orca1b	(222	,0	,480,269,R.drawable.images2)
        ,orca1a	(222	,291	,480,269,R.drawable.images2)
        ,coral2	(222	,582,348,332,R.drawable.images2)
        ,turtle2	(592	,582,377,279,R.drawable.images2)
        ,coral5	(724	,0,265,170,R.drawable.images2)
        ,seahorse1b	(724 , 291	,178,245,R.drawable.images2)
        ,coral3a    (592,	883	,208,140,R.drawable.images2)
        ,fish4b     (822,	883	,198,124,R.drawable.images2)
        ,coral1aground     (924,	291	,96,145,R.drawable.images2)
        ,rock4     (724,	192	,166,51,R.drawable.images2)
        ,bubble     (924,	458	,80,80,R.drawable.images2)

        ,turtle	(0	,0	,377,279,R.drawable.images3)
        ,oct1b	(399	,0	,306,268,R.drawable.images3)
        ,oct1a	(0	,301,306,268,R.drawable.images3)
        ,coral2c	(0	,591,190,327,R.drawable.images3)
        ,coral1	(328	,301	,201,305,R.drawable.images3)
        ,coral4c	(328	,628	,172,341,R.drawable.images3)
        ,coral1b	(551	,301	,187,292,R.drawable.images3)
        ,coral4d	(551	,615	,139,376,R.drawable.images3)
        ,coral4b	(712	,615	,167,300,R.drawable.images3)
        ,coral2b	(760	,301	,159,291,R.drawable.images3)
        ,seahorse1a	(727	,0	,178,245,R.drawable.images3)
        ,fish1a    (901	,615	,122,103,R.drawable.images3)

		,coral2a	(0	,0	,145,327,R.drawable.images4)
		,coral4a	(167	,0	,149,322,R.drawable.images4)
		,coral1a	(167	,344	,149,289,R.drawable.images4)
		,jelly1b	(338	,0	,194,211,R.drawable.images4)
		,jelly1a	(554	,0	,194,211,R.drawable.images4)
		,whale1b	(338	,233	,255,167,R.drawable.images4)
		,whale1a	(615	,233	,255,166,R.drawable.images4)
		,santahat    (770	,0	,215,160,R.drawable.images4)
		,coral3	(338	,422	,248,155,R.drawable.images4)
		,coral5a	(608	,422	,164,150,R.drawable.images4)
		,chest2	(338	,599	,251,146,R.drawable.images4)
		,chest1	(338	,767	,251,146,R.drawable.images4)
		,fish4a	(794	,422	,198,124,R.drawable.images4)
		,clown1b	(611	,599	,198,124,R.drawable.images4)
		,clown1a	(611	,745	,198,124,R.drawable.images4)
		,fish3b	(0		,349	,128,122,R.drawable.images4)
		,fish3a	(0	,493	,128,122,R.drawable.images4)

        ,parabola	(0	,0	,256	,256,R.drawable.land1)
        ,hills           (278	,0	,512	,220,R.drawable.land1)
        ,dolphin2       (812	,0	,186	,136,R.drawable.land1)
        ,dolphin       (0	,278	,186	,136,R.drawable.land1)
        ,sailboatbottom  (0	,436	,91	,112,R.drawable.land1)
        ,sailboatsails  (812	,158	,89	,89,R.drawable.land1)
        ,foam  (208	,278	,220	,25,R.drawable.land1)
        ,shadowtop  (923	,158	,15	,15,R.drawable.land1)
        ,rect  (278	,242	,10	,10,R.drawable.land1)
        ;



        /**
         * Only the rectangle and resource are set here; display, id and inUse keep their Java
         * defaults unless assigned elsewhere.
         */
        Sprite(int x, int y, int width, int height, int res) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.res = res;
        }

        /**
         * Built on the first call and cached in mNameLists, so later changes to inUse or display
         * are not reflected.
         */
        public static String[] getNameList() {
            if (mNameLists == null) {
                Sprite[] vals = values();
                ArrayList<String> output = new ArrayList<String>();

                for (int i =0; i < vals.length; i++) {
                    Sprite sprite = vals[i];
                    // Sprites not flagged inUse are skipped in both lists, so the index of a name
                    // matches the index of its id in getValueList.
                    if(!sprite.inUse) continue;

                    output.add(sprite.display);
                }
                mNameLists = output.toArray(new String[output.size()]);
            }
            return mNameLists;
        }


        /**
         * Same lazy caching and filter as getNameList, collecting id instead of display.
         */
        public static Integer[] getValueList() {
            if (mValueLists == null) {
                Sprite[] vals = values();
                ArrayList<Integer> output = new ArrayList<Integer>();

                for (int i =0; i < vals.length; i++) {
                    Sprite sprite = vals[i];

                    if(!sprite.inUse) continue;

                    output.add(sprite.id);
                }
                mValueLists = output.toArray(new Integer[output.size()]);
            }
            return mValueLists;
        }

        /**
         * Linear scan over all constants; returns the first sprite whose id matches, or null when
         * none does.
         */
        public static Sprite fromId(int id) {
            Sprite[] vals = values();

            for (int i = 0; i < vals.length; i++) {
                Sprite sprite = vals[i];

                if (sprite.id == id) {
                    return sprite;
                }
            }

            return null;
        }

        /**
         * Null until the first matching getter call fills it.
         */
        private static Integer[] mValueLists;
        private static String[] mNameLists;

        String display;
        int x,y,width,height,res;
        int id;
        boolean inUse;
    }
}
