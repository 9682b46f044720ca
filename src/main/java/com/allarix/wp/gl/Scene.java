/*
 * Builds and animates a layered scene: setupSceneParams turns the screen size and user settings
 * into layout heights, and onNewScene then fills the model list. The build adds a gradient
 * background, several hill layers with rocks, coral and other props, creatures picked by
 * preferences, lights and bubbles. onNewScene needs the hill heights that setupSceneParams
 * computes. On every physics tick, calculateTimeOfDay moves mTimeOfDay toward the wall clock, a
 * fixed value or a random pick. That value goes to every TimeManager in mTimeManagers, and the
 * primary manager's scaler drives the color manager. Location updates from LocManager, and each
 * change of hour, re-apply per-location hour offsets to the same managers.
 */
package com.allarix.wp.gl;

import android.content.Context;
import android.graphics.Color;
import android.opengl.Matrix;
import android.text.format.Time;

import com.allarix.wp.lib.gl.ColorScale;
import com.allarix.wp.lib.gl.ColorUtil;
import com.allarix.wp.lib.gl.IColorPreference;
import com.allarix.wp.lib.gl.JokoEnum.IJokoPref;
import com.allarix.wp.lib.gl.Logger;
import com.allarix.wp.lib.gl.Model;
import com.allarix.wp.lib.gl.Model.Layer;
import com.allarix.wp.lib.gl.RandomThemeRunnable;
import com.allarix.wp.lib.gl.SceneBase;
import com.allarix.wp.lib.gl.TextureManagerBase;
import com.allarix.wp.lib.gl.Util;
import com.allarix.wp.settings.MyParams;
import com.allarix.wp.settings.MyPrefEnums.PrefEnum;
import com.allarix.wp.settings.RandomThemer;
import com.allarix.wp.shader.ShaderManager;
import com.allarix.wp.shader.ShaderManagerBase;
import com.allarix.wp.weather.Loc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

/**
 * Registered in the constructor as the LocManager's listener, so location changes arrive through
 * onLocUpdate.
 */
public class Scene extends SceneBase implements LocManager.LocListener {

	protected static final String TAG = "Scene";
	public static final int SUN_MOON_STARS_COLOR = 0xFFFFFDD9;

	public static enum RangeType {
		Full, Top, Bottom
	};

	protected MyParams mParams;
	/**
	 * Layout values filled by setupSceneParams, in world units measured up from -mHalfHeight, the
	 * bottom edge used throughout the layout code.
	 */
	float sunSize, moonSize;
	float minBodyHeight, maxBodyHeight;
	float baseCloudY;
	float hillsTopY, hillsBottomY, hillsTopHeight, hillsBottomHeight;
	float hillsVisibleTopY, hillsVisibleBottomY, hillsVisibleTopHeight,
			hillsVisibleBottomHeight;
	float waterVisibleTopY, waterBottomY, waterTopY;
	float treeRange, treeRangeTop, treeRangeBottom, treeTopY, treeBottomY;
	float mountainBottomY;
	float roadTopY, roadBottomY;
	public float dolphinY;
	float bigFishY, littleFishY;
	float noTreeTurkeyY;
	float buildingTopY;

	float carRange;

	float buildingRange;

	float buildingRangeTop;

	float buildingRangeBottom;

	float boatsRange;

	float boatsTopY;

	float staticCloudRange;

	float carTopY;

	public float mHillsAmp;

	float mHillsAmpNormalized;
	/**
	 * Current time of day as a fraction of a day; on the sync path it stays wrapped so it never
	 * exceeds 1, and it starts at 0.5.
	 */
	double mTimeOfDay = 0.5;
	public float objectSpeed;
	/**
	 * Every manager here gets the new time each tick; onNewScene clears it and holds mTimeManager
	 * plus a star manager.
	 */
	ArrayList<TimeManager> mTimeManagers = new ArrayList<TimeManager>();

	/**
	 * Primary manager, whose scaler also feeds the color manager in onPhysicsUpdate.
	 */
	public TimeManager mTimeManager;

	private boolean mTreeLep;

	private boolean mTreeTurkey;

	private boolean mTreeBunny;

	private boolean mShowLep;

	private boolean mShowTurkey;

	private boolean mShowBunny;

	private boolean showFlowers;

	private boolean showBaskets;

	private boolean mUseHats = false;

	private int mBalloons;

	private float mBalloonPercRange;

	private boolean mPro;

	LocManager mLocManager;

	private ArrayList<Integer> mTreeColorsGreenIndices = new ArrayList<Integer>();

	private int mCurCity;

	private boolean mHaveLep;

	/**
	 * Reference height used to normalize the hill amplitude against the user's chosen hill height.
	 */
	final float mHillsBaseHeightScaler = .33f;

	float mHillsHeightScaler;

	float hillsHeightMin = .2f, hillsHeightMax = .45f;

	float waterHeightMax = .5f;

	float ampHeightMin = 0, ampHeightMax = .3f;

	float minCarSize = .053f, maxCarSize = .069f;

	boolean mBackStuffScrolls = false;
	int numHillLayers = 3;

	double mTargetTod = .5;
	int hoursPerDay = 24;
	int minutesPerHour = 60;
	int secondsPerMinute = 60;
	/**
	 * 60 * 60 * 24 = 86400 seconds, the divisor that turns seconds since midnight into a day
	 * fraction.
	 */
	long secondsInADay = secondsPerMinute * minutesPerHour * hoursPerDay;

	/**
	 * Reused on every standard-mode tick through setToNow instead of allocating a new Time.
	 */
	Time now = new Time();
	/**
	 * Hour of the last location check; -1 matches no real hour (0 to 23), so the next check always
	 * runs updateTimeManagers.
	 */
	long lastTimeCheck = -1;

	/**
	 * Caches the pro flag, disables batch reuse and registers for location updates before any
	 * scene is built.
	 */
	public Scene(Context context, MyParams params) {
		super(context, params);

		mPro = Util.isPro(context);

		mParams = params;
		setReuseBatches(false);
		mLocManager = new LocManager(context);
		mLocManager.addLocListener(this);
	}

	@Override
	protected TextureManagerBase getTextureManager(Context context) {
		return new TextureManager(context);
	}

	@Override
	protected ShaderManagerBase getShaderManager(Context context) {
		return new ShaderManager(this, context);
	}

	/**
	 * Derives every layout height from the screen size and the 0..1 settings. Example with mHeight
	 * 2 (bottom edge -1), hillsHeight 0.5 and ampHeight 0: the scaler is 0.325, the hill top
	 * height is 0.65 and hillsTopY is -0.35. The visible top height is 0.65 * 0.92 = 0.598, so
	 * hillsVisibleTopY is -0.402.
	 */
	@Override
	public void setupSceneParams() {
		super.setupSceneParams();

		mScreenshotMode = false;

		// compute hill y coords
		sunSize = mSizeH * .2f;
		moonSize = mSizeH * .15f;

		float maxBodyHeightRaw = mHeight;
		minBodyHeight = 0 * maxBodyHeightRaw - mHalfHeight - moonSize * .5f;

		// Interpolates between 0.35 and 0.75 of the half height by cloudHeight, giving the highest
		// point for the sun and moon.
		maxBodyHeight = Util.lerp(.35f, .75f, mParams.cloudHeight) * mHalfHeight;

		// Maps hillsHeight from 0..1 onto 0.2..0.45 of the screen height; for example, 0.5 gives
		// 0.325.
		mHillsHeightScaler = hillsHeightMin
				+ mParams.hillsHeight * (hillsHeightMax - hillsHeightMin);

		mHillsAmp = ampHeightMin + mParams.ampHeight
				* (ampHeightMax - ampHeightMin);

		// Expresses the amplitude relative to the chosen height. With ampHeight 0.5 the amplitude
		// is 0.15, and with scaler 0.325 it becomes 0.15 * 0.33 / 0.325, about 0.152, so taller
		// hills get a smaller fractional dip.
		mHillsAmpNormalized = mHillsAmp
				* (mHillsBaseHeightScaler / mHillsHeightScaler);

		hillsTopHeight = mHillsHeightScaler * mHeight;
		// The hill's lowest crest sits this fraction below its top, which gives the band the hill
		// outline moves through.
		hillsBottomHeight = hillsTopHeight * (1 - mHillsAmpNormalized);

		hillsTopY = -mHalfHeight + hillsTopHeight;
		hillsBottomY = -mHalfHeight + hillsBottomHeight;

		// The top 8% of the hill quad is a shadow band, so visible heights are 92% of the full
		// heights.
		float shadowSize = .08f;
		float shadowScaler = 1 - shadowSize;

		hillsVisibleTopHeight = hillsTopHeight * (shadowScaler);
		hillsVisibleBottomHeight = hillsBottomHeight * (shadowScaler);

		hillsVisibleTopY = -mHalfHeight + hillsVisibleTopHeight;
		hillsVisibleBottomY = -mHalfHeight + hillsVisibleBottomHeight;

		baseCloudY = Util.lerp(.2f, .6f, mParams.cloudHeight) * mHalfHeight;
		staticCloudRange = mSize * 2;

		// Places the water top between the visible hill bottom (waterHeight 0) and y = 0
		// (waterHeight 1).
		waterVisibleTopY = hillsVisibleBottomY + (0 - hillsVisibleBottomY)
				* mParams.waterHeight;
		waterBottomY = waterVisibleTopY - mHalfHeight;

		// The sun and moon may sink until 60% of the larger body is below the higher of the hill
		// bottom and, with lakes on, the water top.
		float maxBodySize = Math.max( sunSize, moonSize);
		float aTop = mParams.objLakes ? waterVisibleTopY : -mHalfHeight;
		float minBodyBaseline = Math.max(hillsBottomY, aTop);
		minBodyHeight = minBodyBaseline - maxBodySize * (.6f);

		/*
		 * 
		 * Objects
		 */

		// the water quad extends below its visible top by the shadow band
		float waterHeight = (waterVisibleTopY - waterBottomY) / shadowScaler;
		// The visible span is 92% of the quad, so dividing by shadowScaler gives the full height;
		// a visible span of 0.5 becomes about 0.543.
		waterTopY = waterBottomY + waterHeight;

		// Distance from the bottom edge up to the visible hill bottom; the car, road and tree
		// bands below are fractions of it.
		treeRange = hillsVisibleBottomY - (-mHalfHeight);

		mountainBottomY = Math.max(hillsVisibleBottomY,
				mParams.objLakes ? waterVisibleTopY : -mHalfHeight);

		// The boat band runs from the water top down to the hill bottom, then loses 10% at each
		// end. Example: a range of 1 becomes 0.8, and the top drops by 0.1.
		boatsTopY = waterVisibleTopY;
		boatsRange = boatsTopY - hillsVisibleBottomY;
		float boatBuffer = .1f;
		float boatBufferScaled = boatBuffer * boatsRange;
		boatsRange -= boatBufferScaled * 2;
		boatsTopY -= boatBufferScaled;

		// Interpolates a quarter of the way from the trimmed boat top toward its bottom.
		dolphinY = Util.lerp(boatsTopY, boatsTopY - boatsRange, 0.25f);

		// The car band is 15% of treeRange; adding half of it to a point 40% of treeRange below
		// the hill bottom centers the band on that point.
		carRange = 0.15f * treeRange;
		carTopY = hillsVisibleBottomY - 0.4f * treeRange + carRange * .5f;
		roadTopY = carTopY;
		roadBottomY = roadTopY - carRange;

		// Widens the road slightly past the car band on both sides, so the tree bands start just
		// clear of it.
		float roadToTreeMargin = mSizeH * .01f;
		roadTopY += roadToTreeMargin;
		roadBottomY -= roadToTreeMargin;

		treeBottomY = roadBottomY;
		treeTopY = hillsVisibleBottomY;

		// Trees fill two bands: from the road top up to the hill bottom, and from the road bottom
		// down to the screen bottom.
		treeRangeTop = (treeTopY - (roadTopY));
		treeRangeBottom = treeBottomY - (-mHalfHeight);

		// The big fish sit 65% and the little fish 90% of the way down from the top edge to
		// baseCloudY.
		bigFishY = mHalfHeight - .65f * (mHalfHeight - baseCloudY);
		littleFishY = mHalfHeight - .9f * (mHalfHeight - baseCloudY);

		// 30% of the way up from the bottom edge to the visible hill bottom.
		noTreeTurkeyY = .3f * (hillsVisibleBottomY - (-mHalfHeight))
				+ (-mHalfHeight);

		// Maps the 0..1 speed setting onto 0.25..1.25.
		objectSpeed = Util.lerp(.25f, 1.25f, mParams.objectSpeed);
	}

	@Override
	protected void onPostRefresh() {
		super.onPostRefresh();

		boolean isSnow = mParams.precipType == MyParams.PRECIP_TYPE_SNOW;
		if (!mParams.dynamicWeather) {
			double rainVol = mParams.objRain && mParams.objRainDarkens
					? isSnow ? 0.25 * mParams.rainAmount : mParams.rainAmount
					: 0;
			double snowVol = mParams.objRain && isSnow ? mParams.rainAmount
					: 0;
		}
	}

	/**
	 * With hats on, each Animal that reports hat info gets a Hat added right after it at the same
	 * extraZ. Calling super directly adds the hat without passing through this hat check again.
	 */
	@Override
	protected void initAndAdd(Model m, float extraZ) {
		super.initAndAdd(m, extraZ);

		if (mUseHats && m instanceof Animal) {
			Animal animal = (Animal) m;
			if (animal.getHatInfo() != null) {
				Hat hat = new Hat(this, animal);
				super.initAndAdd(hat, extraZ);
			}
		}

	}

	/**
	 * Rebuilds the whole scene, resetting the time state before it adds any models.
	 */
	@Override
	protected void onNewScene() {
		super.onNewScene();

		this.setScrollSwipe(mParams
				.getBoolean(PrefEnum.SHARED_PREFS_SWIPE_SCROLL));

		// Sets mTimeOfDay for the new scene; in sync mode this is only one easing step, which the
		// next lines replace with the target.
		calculateTimeOfDay(0);

		// real time: jump straight to the current time instead of easing into it
		if (mParams.timeType == MyParams.TIME_TYPE_SYNC) {
			mTimeOfDay = mTargetTod;
		}

		mUseHats = Util.isPro(context)
				&& this.isEnabled(PrefEnum.SHARED_PREFS_OBJ_HATS2);

		// Clearing first stops managers from a previous scene from still receiving time updates.
		mTimeManagers.clear();
		mTimeManager = new TimeManager((float) mTimeOfDay,
				mParams.gradualSunrise);
		mTimeManagers.add(mTimeManager);

		// Forces the next hourly check to apply location offsets to the freshly created managers.
		lastTimeCheck = -1;

		mBackStuffScrolls = mParams.scrollBackground;

		TimeManager starTimeManager = new TimeManager(TimeManager.TimeType.Stars,
				(float) mTimeOfDay, mParams.gradualSunrise);
		mTimeManagers.add(starTimeManager);
		// Truncates numBalloons * 20 and adds 1, so 0.5 gives 11 balloons and a range of 1/11
		// each; numBalloons 0 still gives 1.
		mBalloons = (int) (mParams.numBalloons * 20.0f) + 1;
		mBalloonPercRange = 1.0f / mBalloons;

		// Textures are cleared before any model of the new scene is added.
		mTextureManager.clear();

		addBackground();

		if (this.isEnabled(PrefEnum.SHARED_PREFS_OBJ_SHARKS)) {
			addBackgroundSharks();
		}

		if (Util.isPro(context)
				&& mParams.getBoolean(PrefEnum.SHARED_PREFS_OBJ_SUNKEN_SHIP)) {
			SunkenShip s = new SunkenShip(this, Color.WHITE, Color.DKGRAY);
			this.initAndAdd(s);

		}

		// hills
		addHillLayer(0);
		// Layer 0 comes first and gets perc 1; later layers get smaller perc values down to 0 for
		// the last.
		for (int i = 1; i < numHillLayers; i++) {
			addHillLayer(i);
		}

		if (this.isEnabled(PrefEnum.SHARED_PREFS_OBJ_SHARKS)) {
			addSharks();
		}

		if (Util.isPro(context)
				&& this.isEnabled(PrefEnum.SHARED_PREFS_OBJ_WHALES)) {
			addWhales();
		}

		if (Util.isPro(context)
				&& this.isEnabled(PrefEnum.SHARED_PREFS_OBJ_JELLYFISH)) {
			addJellyFish();
		}

		if (Util.isPro(context)
				&& this.isEnabled(PrefEnum.SHARED_PREFS_OBJ_OCTOPUS)) {
			addOctopus();
		}

		if (this.isEnabled(PrefEnum.SHARED_PREFS_OBJ_TURTLES)) {
			addTurtles();
		}

		if (Util.isPro(context)
				&& this.isEnabled(PrefEnum.SHARED_PREFS_OBJ_SEAHORSES)) {
			addSeahorses();
		}

		if (this.isEnabled(PrefEnum.SHARED_PREFS_OBJ_FISH)) {
			addFish();
		}

		this.addLights();
		addBubbles();
	}

	/**
	 * Seven bubbles; x and y are set after initAndAdd, so they replace any position assigned while
	 * adding.
	 */
	private void addBubbles() {
		if (this.isEnabled(PrefEnum.SHARED_PREFS_OBJ_BUBBLES)) {
			for (int i = 0; i < 7; i++) {
				Bubble m = new Bubble(this);
				this.initAndAdd(m);

				m.x = 0;
				m.y = 0;
			}
		}
	}

	/**
	 * Picks uniformly among shown, manually shown animals other than crabs, and returns null when
	 * none qualify, so callers must handle null.
	 */
	public Animal getAnimalForBubble() {
		ArrayList<Animal> animals = new ArrayList<Animal>();

		for (int i = 0; i < models.size(); i++) {
			Model m = models.get(i);
			if (m.isShown() && m.getManualShown() && m instanceof Animal
					&& !(m instanceof Crab)) {
				animals.add((Animal) m);
			}
		}

		return animals.size() == 0 ? null : animals.get(rand.nextInt(animals
				.size()));
	}

	/**
	 * Reads a boolean preference from the scene's shared preferences.
	 */
	private boolean isEnabled(PrefEnum pref) {
		return Util.getBool(getPrefs(), pref);
	}

	/**
	 * With three layers, perc is 1, 0.5 and 0. Layer 0 gets -0.2 saturation and brightness and the
	 * last layer none, and night colors are 70% of day colors. Two hills per layer are linked to
	 * each other, the first is shifted left by mSize, and the pair is shifted left by 0.2 * mSize
	 * per layer. Only the first hill gets props.
	 */
	protected void addHillLayer(int i) {
		float perc = numHillLayers > 1 ? (1 - (float) i / (numHillLayers - 1))
				: 0;

		ColorScale sandColor = mParams
				.getColorScale(PrefEnum.SHARED_PREFS_COLOR_SAND);
		float layerDiff = -perc * 0.2f;
		ColorScale sandColorDay = applyColorChange(sandColor, layerDiff,
				layerDiff);

		float nightDiff = 0.7f;
		ColorScale sandColorNight = applyColorChangePerc(sandColorDay,
				nightDiff, nightDiff);

		Hills hills1 = addHills(sandColorDay, sandColorNight);
		Hills hills2 = addHills(sandColorDay, sandColorNight);

		Hills[] hills = { hills1, hills2 };
		hills1.x -= mSize * 1;

		for (int j = 0; j < hills.length; j++) {
			Hills h = hills[j];

			h.setOtherHill(hills[1 - j]);

			h.x -= i * mSize * 0.2f;

			h.yOffset = mSizeH * 0.1f * perc;
		}

		this.addHillStuff(hills1, perc);
	}

	/**
	 * Adds the offsets to saturation and brightness in HSB and clamps each to 0..1, keeping the
	 * hue.
	 */
	private ColorScale applyColorChange(ColorScale hillColor, float satDiff,
			float brtDiff) {
		float[] hsb = new float[3];
		ColorUtil.colorToHsb(hillColor.intColor, hsb);

		float hue = hsb[0];
		float sat = hsb[1];
		float brt = hsb[2];

		sat = Util.clamp(sat + satDiff, 0, 1);
		brt = Util.clamp(brt + brtDiff, 0, 1);

		int newColor = ColorUtil.HSBtoColor(hue, sat, brt);

		return new ColorScale(newColor);
	}

	/**
	 * Multiplies saturation and brightness by the factors and clamps to 0..1; brightness 0.8 * 0.7
	 * gives 0.56, and saturation 0.6 * 2 clamps to 1.
	 */
	private ColorScale applyColorChangePerc(ColorScale hillColor,
			float satDiff, float brtDiff) {
		float[] hsb = new float[3];
		ColorUtil.colorToHsb(hillColor.intColor, hsb);

		float hue = hsb[0];
		float sat = hsb[1];
		float brt = hsb[2];

		sat = Util.clamp(sat * satDiff, 0, 1);
		brt = Util.clamp(brt * brtDiff, 0, 1);

		int newColor = ColorUtil.HSBtoColor(hue, sat, brt);

		return new ColorScale(newColor);
	}

	private void makeColors(ArrayList<Integer> buildingDayColors,
			ArrayList<Integer> buildingNightColors,
			PrefEnum dayColorEnum, PrefEnum nightColorEnum, int count) {

		ColorScale colorScaleDay = mParams.getColorScale(dayColorEnum);
		ColorScale colorScaleNight = mParams.getColorScale(nightColorEnum);
		makeColors(buildingDayColors, buildingNightColors, colorScaleDay.intColor,
				colorScaleNight.intColor, count);
	}

	private void makeColors(ArrayList<Integer> buildingDayColors,
			ArrayList<Integer> buildingNightColors,
			int dayColorInt, int nightColorInt, int count) {
		float[] hsb = new float[3];
		float[] hsbn = new float[3];
		ColorUtil.colorToHsb(dayColorInt, hsb);
		ColorUtil.colorToHsb(nightColorInt, hsbn);

		for (int i = 0; i < count; i++) {
			float satDiff = 0.2f * rand.nextFloat() - 0.1f;
			float brtDiff = 0.2f * rand.nextFloat() - 0.1f;

			applyColorDiff(buildingDayColors, hsb, satDiff, brtDiff);
			applyColorDiff(buildingNightColors, hsbn, satDiff, brtDiff);
		}
	}

	/**
	 * Four white foreground sharks, each 0.01 further in extraZ; whales are allowed only for pro
	 * with the whale preference on.
	 */
	private void addSharks() {
		boolean allowWhales = Util.isPro(context)
				&& this.isEnabled(PrefEnum.SHARED_PREFS_OBJ_WHALES);
		for (int i = 0; i < 4; i++) {
			Shark s = new Shark(this, Color.WHITE, true, allowWhales);
			this.initAndAdd(s, i * .01f);
		}
	}

	/**
	 * Two black sharks at 30% alpha; here allowWhales checks only the preference.
	 */
	private void addBackgroundSharks() {
		boolean allowWhales = this.isEnabled(PrefEnum.SHARED_PREFS_OBJ_WHALES);
		for (int i = 0; i < 2; i++) {
			Shark s = new Shark(this, Color.BLACK, false, allowWhales);
			s.setAlpha(.3f);
			this.initAndAdd(s, i * .01f);
		}
	}

	public void claimHat(Animal w) {
	}

	/**
	 * Twenty fish, each 0.01 further in extraZ than the last.
	 */
	private void addFish() {
		for (int i = 0; i < 20; i++) {
			// Indices 10 and 11 make clown fish, 2 of the 20.
			boolean isClown = i == 10 || i == 11;
			Fish s = new Fish(this, isClown);
			this.initAndAdd(s, i * .01f);
		}
	}

	/**
	 * The first seahorse gets a null parent and becomes the parent of the other four.
	 */
	private void addSeahorses() {
		Seahorse parent = null;
		for (int i = 0; i < 5; i++) {
			Seahorse s = new Seahorse(this, parent);
			this.initAndAdd(s, i * .01f);

			if (parent == null) {
				parent = s;
			}
		}
	}

	private void addJellyFish() {
		for (int i = 0; i < 2; i++) {
			JellyFish s = new JellyFish(this);
			this.initAndAdd(s, i * .01f);
		}
	}

	private void addOctopus() {
		for (int i = 0; i < 2; i++) {
			Octopus s = new Octopus(this);
			this.initAndAdd(s, i * .01f);
		}
	}

	private void addTurtles() {
		for (int i = 0; i < 2; i++) {
			Turtle s = new Turtle(this);
			this.initAndAdd(s, i * .01f);
		}
	}

	private void addWhales() {
		for (int i = 0; i < 2; i++) {
			Whale s = new Whale(this);
			this.initAndAdd(s, i * .01f);
		}
	}

	/**
	 * Builds the props for one hill, resizes them and adds them in order. When only one of coral
	 * and seaweed is enabled, all 20 picks are that kind; with both enabled, each is a coin flip.
	 * Day colors get doubled saturation (clamped), and night colors are 60% of day. Twenty rocks
	 * and, if enabled, two crabs follow. A chest is added only to the perc 0 layer for pro users,
	 * and it is also registered for touch.
	 */
	private void addHillStuff(Hills hills, float perc) {
		ArrayList<Model> list = new ArrayList<Model>();

		boolean hasCoral = this
				.isEnabled(PrefEnum.SHARED_PREFS_OBJ_CORAL);
		boolean hasSeaweed = this
				.isEnabled(PrefEnum.SHARED_PREFS_OBJ_SEAWEED);
		if (hasCoral || hasSeaweed) {

			for (int i = 0; i < 20; i++) {
				boolean isSeaweed = !hasSeaweed ? false : !hasCoral ? true
						: rand.nextBoolean();

				int randVal = isSeaweed ? Seaweed.getRandomSeaweedColor(rand)
						: IColorPreference.getRandomMaterialColor(rand);
				ColorScale colorDay = new ColorScale(randVal);
				float dayDiff = 2;
				colorDay = this.applyColorChangePerc(colorDay, dayDiff, 1);

				float nightDiff = 0.6f;
				ColorScale colorNight = applyColorChangePerc(colorDay,
						nightDiff, nightDiff);

				Coral s ;
				if (isSeaweed) {
					 s = new Seaweed(this, colorDay, colorNight, hills, perc);
				} else {
					 s = new Coral(this, colorDay, colorNight, hills, perc);
				}
				list.add(s);

			}
		}

		for (int i = 0; i < 20; i++) {
			int randVal = Rock.getRandomColor(rand);
			ColorScale colorDay = new ColorScale(randVal);
			float dayDiff = 2;
			colorDay = applyColorChangePerc(colorDay, dayDiff, 1);

			float nightDiff = 0.6f;
			ColorScale colorNight = applyColorChangePerc(colorDay, nightDiff,
					nightDiff);

			Rock s = new Rock(this, colorDay, colorNight, hills, perc);
			list.add(s);
		}

		if (this.isEnabled(PrefEnum.SHARED_PREFS_OBJ_CRABS)) {
			ColorScale crabColorDay = new ColorScale(0xFFFF5562);
			ColorScale crabColorNight = applyColorChangePerc(crabColorDay,
					0.6f, 0.6f);

			for (int i = 0; i < 2; i++) {
				Crab s = new Crab(this, crabColorDay, crabColorNight, hills);
				list.add(s);
			}
		}

		if (perc == 0 && Util.isPro(context)
				&& mParams.getBoolean(PrefEnum.SHARED_PREFS_OBJ_TREASURE_CHEST)) {
			ColorScale crabColorDay = new ColorScale(Color.WHITE);
			ColorScale crabColorNight = applyColorChangePerc(crabColorDay,
					1.0f, 0.7f);

			Chest s = new Chest(this, crabColorDay, crabColorNight, hills);
			this.touchModels.add(s);
			list.add(s);
		}

		// Sizes are updated before sorting because the comparator reads each model's bottom.
		hills.onSceneSizeChanged();

		for (Model m : list) {
			m.onSceneSizeChanged();
		}

		// Sorts by bottom, highest first, and gives each model a larger extraZ; bottoms 0.3, 0.1
		// and 0.2 end up in the order 0.3, 0.2, 0.1 with extraZ 0, 0.01 and 0.02.
		Comparator<? super Model> modelHeightComparator = new Comparator<Model>() {
			@Override
			public int compare(Model first, Model second) {
				return Float.compare(second.getBottom(), first.getBottom());
			}
		};
		Collections.sort(list, modelHeightComparator);

		for (int i = 0; i < list.size(); i++) {
			Model m = list.get(i);
			this.initAndAdd(m, 0.01f * i);
		}
	}

	/**
	 * Fifteen lights, each with a staggered extraZ.
	 */
	private void addLights() {
		for (int i = 0; i < 15; i++) {

			Light light = new Light(this, 0xFFF8F1C0);

			this.initAndAdd(light, i * .01f);

		}
	}

	private void addCupid() {
	}

	private void addCloudsAndBalloons(Random rand) {
		boolean allowBalloons = mParams.objBalloons
				&& (Util.isPro(context) || !mStandard);

		for (int bCount = 0; bCount < (allowBalloons ? mBalloons : 0); bCount++) {

			addBalloon(bCount);

		}
	}

	public void addBalloon(int bCount) {

	}

	private void addWaterShadow() {
		TexturedQuad m = new WaterShadow(this, Color.WHITE);
		m.sx = mSize * .5f;
		m.sy = m.sx;

		m.x = 0;
		m.y = 0;

		m.mTextureResId = SpriteSheet.Sprite.shadowtop;
		m.layer = Layer.Water;
		m.mScrolls = false;

		this.initAndAdd(m);
	}

	private void applyColorDiff(ArrayList<Integer> treeColors, float[] hsb,
			float satDiff, float brtDiff) {
		float hue = hsb[0];
		float sat = hsb[1];
		float brt = hsb[2];

		sat = sat + satDiff;
		if (sat < 0) {
			sat = 0;
		}

		if (sat > 1) {
			sat = 1;
		}

		brt = brt + brtDiff;

		if (brt < 0) {
			brt = 0;
		}

		if (brt > 1) {
			brt = 1;
		}

		int newColor = ColorUtil.HSBtoColor(hue, sat, brt);
		treeColors.add(newColor);
	}

	private void addLine(float y, int color) {
		TexturedQuad line = new TexturedQuad(this, 0xFFFFFFFF & color);
		line.mTextureResId = SpriteSheet.Sprite.rect;
		line.setDim(mSize, mSize * 0.001f, 0, y);
		line.mScrolls = false;
		line.layer = Layer.Back;
		this.initAndAdd(line);
	}

	private Model addBackground() {

		float nightDiff = 0.6f;
		ColorScale waterColorHigh = mParams
				.getColorScale(PrefEnum.SHARED_PREFS_COLOR_WATER_HIGH2);
		ColorScale waterColorLow = mParams
				.getColorScale(PrefEnum.SHARED_PREFS_COLOR_WATER_LOW2);

		PaperlandModel back = new Sky(this, waterColorHigh,
				applyColorChangePerc(waterColorHigh, nightDiff, nightDiff),
				waterColorLow,
				applyColorChangePerc(waterColorLow, nightDiff, nightDiff));

		back.mTextureResId = null;
		back.x = 0;
		back.y = 0;
		back.mScrolls = false;
		back.layer = Layer.Back;
		this.initAndAdd(back);
		return back;
	}

	private void addDebugSquares() {

		TexturedQuad bigQuad = new TexturedQuad(this, 0x33FFAA00);
		bigQuad.mTextureResId = SpriteSheet.Sprite.rect;
		bigQuad.setDim(mSize * 2, mSize, 0, 0);
		bigQuad.mScrolls = false;
		bigQuad.layer = Layer.Debug;
		this.initAndAdd(bigQuad);

		TexturedQuad midQuad = new TexturedQuad(this, 0x44FF0000);
		midQuad.mTextureResId = SpriteSheet.Sprite.rect;
		midQuad.setDim(mSize, mSize, 0, 0);
		midQuad.mScrolls = false;
		midQuad.layer = Layer.Debug;
		this.initAndAdd(midQuad, 0.01f);

		TexturedQuad smallQuad = new TexturedQuad(this, 0x44FF0000);
		smallQuad.mTextureResId = SpriteSheet.Sprite.rect;
		smallQuad.setDim(mWidth, mHeight, 0, 0);
		smallQuad.mScrolls = false;
		smallQuad.layer = Layer.Debug;
		this.initAndAdd(smallQuad, 0.02f);

	}

	/*
	 * 
	 * Model adds
	 */

	private Hills addHills(ColorScale dayColor, ColorScale nightColor) {

		// A 30-sided hill spans the widest extent the Hills layer needs for maxOffset, plus 1%,
		// and its quad height is the full hill top height.
		int sides = 30;

		Hills hills = new Hills(this, sides, mHillsAmpNormalized, dayColor, nightColor);
		float maxWidth = Model.getMaxWidth(mHalfWidth, mSize, Layer.Hills,
				maxOffset);
		hills.sx = maxWidth * 1.01f;
		hills.sy = hillsTopHeight;

		hills.x = 0;
		hills.y = (-mHalfHeight) + mHeight * .5f;

		hills.mTextureResId = SpriteSheet.Sprite.hills;
		hills.layer = Layer.Hills;
		hills.mScrolls = true;

		this.initAndAdd(hills);
		return hills;
	}

	/**
	 * Each tick advances the time of day, gives it to every time manager, updates the location
	 * manager, and then updates colors. The managers are set first so the colors use this tick's
	 * scaler.
	 */
	@Override
	protected float onPhysicsUpdate(long diff) {
		float delta = super.onPhysicsUpdate(diff);
		calculateTimeOfDay(diff);

		for (TimeManager tm : this.mTimeManagers) {
			tm.setTimeOfDayScaler((float) mTimeOfDay);
		}

		mLocManager.onUpdate(mCurrentTime);

		getColorManager().update(mTimeManager.getTimeOfDayScaler());

		return delta;
	}

	@Override
	protected int getRefreshInterval() {
		return mParams.mRefreshInterval;
	}

	/**
	 * In standard sync mode the target is seconds since midnight / 86400, so 18:00:00 gives 0.75.
	 * Each call moves 1% of the forward gap: 0.74 toward 0.75 becomes 0.7401. The gap wraps
	 * forward, so 0.99 toward 0.01 adds 0.0002 and passes 1 before wrapping to 0. Fixed mode
	 * copies the setting. Outside the standard renderer, sync and fake modes pick 0.5 with 75%
	 * chance and otherwise a random time.
	 */
	private void calculateTimeOfDay(long diff) {

		if (mStandard) {
			now.setToNow();
			checkTimeAndLocation(now);
			long secondsToday;

			switch (mParams.timeType) {
			case MyParams.TIME_TYPE_SYNC:
				secondsToday = now.second + now.minute * secondsPerMinute
						+ now.hour * minutesPerHour * secondsPerMinute;
				mTargetTod = ((double) secondsToday / secondsInADay);
				double targetDiff = (mTargetTod - mTimeOfDay);

				if (targetDiff < 0) {
					targetDiff += 1;
				}

				// ease towards the real time of day
				mTimeOfDay = (mTimeOfDay + targetDiff * .01f);

				if (mTimeOfDay > 1) {
					mTimeOfDay -= 1;
				}

				break;
			case MyParams.TIME_TYPE_FIXED:
				mTimeOfDay = mParams.timeOfDay;
				break;
			default:
				break;
			}
		} else {

			switch (mParams.timeType) {
			case MyParams.TIME_TYPE_FAKE:
			case MyParams.TIME_TYPE_SYNC:
				mTimeOfDay = rand.nextFloat() < .75f ? .5 : rand.nextFloat();
				break;

			case MyParams.TIME_TYPE_FIXED:
				mTimeOfDay = mParams.timeOfDay;
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Runs updateTimeManagers only when the hour differs from the last check, which means once per
	 * hour plus after each reset to -1.
	 */
	private void checkTimeAndLocation(Time time) {
		int timeCheck = time.hour;
		if (timeCheck != lastTimeCheck) {
			updateTimeManagers();
			lastTimeCheck = timeCheck;
		}
	}

	@Override
	protected boolean allowTouch() {
		return true;
	}

	@Override
	protected void onHitDetected(Model m) {
		super.onHitDetected(m);
		Logger.i("TOUCH", " onHitDetected");
	}

	/**
	 * Only a location that Loc.isValid accepts changes anything; then every manager gets the same
	 * hour offsets, anchored at the current time of day.
	 */
	private void updateTimeManagers() {
		Loc currentLoc = mLocManager.getLoc();
		Logger.i(TAG, "LOC   updateTimeManagers ");
		Logger.i(TAG, "LOC     currentLoc "
				+ (currentLoc != null ? currentLoc.toDisplayString() : null));
		
		if (Loc.isValid(currentLoc)) {
			float[] hourOffsets = TimeManager.getHourOffsets(currentLoc);

			for (TimeManager tm : this.mTimeManagers) {
				tm.setHourOffset((float) mTimeOfDay, hourOffsets);
			}

		}
	}

	/**
	 * Ignores the argument and re-reads the location from mLocManager in updateTimeManagers.
	 */
	@Override
	public void onLocUpdate(Loc loc) {
		Logger.i(TAG, "LOC   onLocUpdate");
		updateTimeManagers();
	}

	/**
	 * Unregisters first so no later location update calls into the released scene.
	 */
	@Override
	public void release() {
		super.release();
		mLocManager.removeLocListener(this);
		// Outside the standard renderer setStandardRenderer has shut it down already.
		if (mStandard) {
			mLocManager.shutdown();
		}
	}

	public double getTimeOfDay() {
		return mTimeOfDay;
	}

	/**
	 * Outside the standard renderer the location manager is shut down as soon as the mode is set.
	 */
	@Override
	public void setStandardRenderer(boolean standard) {
		super.setStandardRenderer(standard);
		if (!mStandard) {
			mLocManager.shutdown();
		}
	}

	public TextureManager getTextureManager() {
		return (TextureManager) mTextureManager;
	}

	/**
	 * With an identity model matrix the result is simply projection times view.
	 */
	@Override
	protected void setupSingleTimeMatrix() {
		super.setupSingleTimeMatrix();
		Matrix.setIdentityM(mModelMatrix, 0);

		// combine the model matrix with the view matrix
		Matrix.multiplyMM(mMVPMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);

		// combine the model-view matrix with the projection
		// matrix
		Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVPMatrix, 0);
	}

	@Override
	protected boolean allowBatchSort() {
		return false;
	}

	@Override
	protected IJokoPref[] getPrefEnums() {
		return PrefEnum.values();
	}

	@Override
	protected RandomThemeRunnable getRandomThemeRunnable() {
		return new RandomThemer(context);
	}

}
