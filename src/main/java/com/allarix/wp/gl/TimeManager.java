/*
 * Maps a time of day, given as a fraction of 24 hours (0..1), to a 0..1 scaler that fades a sky
 * element of a given TimeType in and out. The sunRise and sunSet positions come from one of three
 * places: the defaults, a latitude-and-season estimate (getHourOffset fed into setHourOffset), or
 * calendar sunrise and sunset times (getHourOffsets fed into the array overload of setHourOffset).
 * Every change of those positions goes through init, which rebuilds the four span boundaries A to
 * D and recomputes the scaler. setTimeOfDayScaler then places the time in the rising ramp A..B,
 * the falling ramp C..D, or the fully-on or fully-off stretches, and callers read the result
 * through getTimeOfDayScaler.
 */
package com.allarix.wp.gl;

import android.util.Log;

import com.allarix.wp.lib.gl.Logger;
import com.allarix.wp.weather.Loc;
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeManager {
   /**
    * Chooses the span layout built in init: Normal and Sun rise near sunrise and fall near sunset,
    * while Moon and Stars use the reverse order and wrap across midnight.
    */
   public static enum TimeType{Normal, Sun, Moon, Stars}
   private static final String TAG = "TimeManager";
   /**
    * Times are fractions of a day, so one hour is 1/24, about 0.0417.
    */
   private static final float ONE_HOUR = 1/24f;
   private static final float TIME_RANGE_RISE_TIME_SINGLE = ONE_HOUR;
   private static final float TIME_RANGE_RISE_TIME_BOTH = ONE_HOUR*2;
   private static final float TIME_EVENT_SUNRISE = 0.25f;
   private static final float TIME_EVENT_SUNSET = 0.75f;
   public static final double MAX_LAT = 60;
   private TimeType mTimeType;
   
   /**
    * Defaults are sunrise at 0.25 (06:00) and sunset at 0.75 (18:00). The setHourOffset overload
    * that takes an array replaces them; the other one moves them from 06:00 and 18:00 by its offsets.
    */
   float sunRise = TIME_EVENT_SUNRISE;
   float sunSet = TIME_EVENT_SUNSET;
   /**
    * A..B is the rising ramp and C..D the falling ramp; when B < C the stretch B..C holds the
    * scaler at 1, and for Moon and Stars B lies after C, so the on stretch wraps past midnight.
    */
   float spanA, spanB, spanC, spanD;
   private float sunRiseOffset = 0;
   private float sunSetOffset = 0;
   /**
    * -1 never equals a real time, so the first setTimeOfDayScaler call always computes; mScaler
    * stays -1 until that happens.
    */
   float mLastTimeOfDay = -1;
   float mScaler = -1;
   /**
    * Fixed at construction; picks the wide sine ramps over the one-hour cosine ease.
    */
   private boolean mGradualSunrise;
   
   /**
    * True while the scaler is rising or fully on, false while falling or off; for Moon and Stars
    * this tracks the object being shown, not the sun.
    */
   public boolean mDaytime = true;
   
   public TimeManager(float timeOfDay, boolean gradualSunrise) {
      mGradualSunrise = gradualSunrise;
      init(TimeType.Normal, timeOfDay);
   }

   public TimeManager(TimeType timeType, float timeOfDay, boolean gradualSunrise) {
      mGradualSunrise = gradualSunrise;
      
      init(timeType, timeOfDay);
   }

   private void init(TimeType timeType, float timeOfDay) {
      mTimeType = timeType;
      
      init(timeOfDay);
   }
   
   /**
    * Does nothing while the type is null. Otherwise it rebuilds all four spans from sunRise and
    * sunSet, then recomputes the scaler for timeOfDay, even when the time is unchanged.
    */
   private void init(float timeOfDay) {
      if(mTimeType==null)
         return;
      
      // Normal with defaults gives A about 0.2083, B about 0.2917, C about 0.7083 and D about
      // 0.7917, which is one hour either side of 06:00 and 18:00.
      if (!mGradualSunrise) {
         switch(mTimeType) {
            case Sun: {
                  spanA = sunRise;
                  spanB = sunRise + TIME_RANGE_RISE_TIME_SINGLE;
                  spanC = sunSet - TIME_RANGE_RISE_TIME_SINGLE;
                  spanD = sunSet ;
               }
               break;
            case Moon: {
                  spanA = sunSet;
                  spanB = sunSet + TIME_RANGE_RISE_TIME_SINGLE;
                  spanC = sunRise - TIME_RANGE_RISE_TIME_SINGLE;
                  spanD = sunRise;
               }
               break;
            case Stars: {
                  spanA = sunSet;
                  spanB = sunSet + TIME_RANGE_RISE_TIME_BOTH;
                  spanC = sunRise - TIME_RANGE_RISE_TIME_BOTH;
                  spanD = sunRise;
               }
               break;
            case Normal:
            default: {
                  spanA = sunRise - TIME_RANGE_RISE_TIME_SINGLE;
                  spanB = sunRise + TIME_RANGE_RISE_TIME_SINGLE;
                  spanC = sunSet - TIME_RANGE_RISE_TIME_SINGLE;
                  spanD = sunSet + TIME_RANGE_RISE_TIME_SINGLE;
               }
               break;
         }
      } else {
         switch(mTimeType) {
            case Sun: {
                  // With the defaults the day span is 0.5, so amt = 0.2375, giving A=0.25,
                  // B=0.4875, C=0.5125 and D=0.75; the full-on plateau is only 5% of the day.
                  float daySpan = (sunSet-sunRise);
                  float amt = 0.5f*daySpan*0.95f;
                  spanA = sunRise;
                  spanB = sunRise + amt;
                  spanC = sunSet - amt;
                  spanD = sunSet ;
               }
               break;
            case Moon: {
                  // The night span is the part of the day outside sunRise..sunSet; B is pulled
                  // below 1 and C above 0, so both ramps stay inside a single 0..1 day.
                  float nightSpan = 1-(sunSet-sunRise);
                  float amt = 0.5f*nightSpan*0.95f;
                  spanA = sunSet;
                  spanB = sunSet + amt;
                  spanC = sunRise - amt;
                  spanD = sunRise;
                  if(spanB > 1)
                     spanB = 0.99f;
                  if(spanC < 0)
                     spanC = 0.01f;
               }
               break;
            case Stars: {
                  spanA = sunSet;
                  spanB = sunSet + TIME_RANGE_RISE_TIME_BOTH;
                  spanC = sunRise - TIME_RANGE_RISE_TIME_BOTH;
                  spanD = sunRise;
               }
               break;
            case Normal:
            default: {
                  spanA = sunRise - TIME_RANGE_RISE_TIME_SINGLE;
                  spanB = sunRise + TIME_RANGE_RISE_TIME_SINGLE;
                  spanC = sunSet - TIME_RANGE_RISE_TIME_SINGLE;
                  spanD = sunSet + TIME_RANGE_RISE_TIME_SINGLE;
               }
               break;
         }
      }
      
      Logger.w(TAG, "init");
      Logger.i(TAG, "  mTimeType " + mTimeType);
      Logger.i(TAG, "  sunRise " + sunRise);
      Logger.i(TAG, "  sunSet " + sunSet);
      Logger.i(TAG, "  spanA " + spanA);
      Logger.i(TAG, "  spanB " + spanB);
      Logger.i(TAG, "  spanC " + spanC);
      Logger.i(TAG, "  spanD " + spanD);
      
      // The spans have just changed, so the cache is cleared to force a fresh computation even for
      // an unchanged time.
      mLastTimeOfDay = -1;
      setTimeOfDayScaler(timeOfDay);
   }
   
   public float getTimeOfDayScaler() {
      return mScaler;
   }

   public void setTimeOfDayScaler(float timeOfDay) {
      // Repeated calls with the same time keep the cached mScaler and mDaytime.
      if(timeOfDay != mLastTimeOfDay) {
         // Example for Normal with the defaults: a time of 0.25 gives perc 0.5, and the cosine
         // ease returns 0.5; at A it is 0 and it nears 1 toward B.
         if(timeOfDay >= spanA && timeOfDay < spanB) {
            float time = timeOfDay - spanA;
            float timeRange = spanB - spanA;
            float perc = time/timeRange;
            if (!mGradualSunrise) {
               mScaler = (float)((-Math.cos(perc*Math.PI)*0.5+0.5));
            } else {
               // A quarter sine wave rises quickly at first and reaches exactly 1 at B.
               mScaler = (float)(Math.sin(perc*Math.PI*0.5f));
            }
            mDaytime = true;
         } else if(timeOfDay >= spanC && timeOfDay <= spanD) {
            float time = timeOfDay - spanC;
            float timeRange = spanD - spanC;
            float perc = time/timeRange;
            if (!mGradualSunrise) {
               mScaler = (float)((Math.cos(perc*Math.PI)*0.5+0.5));
            } else {
               mScaler = (float)(Math.cos(perc*Math.PI*0.5f));
            }
            mDaytime = false;
         } else if(spanB<spanC) {
            if(timeOfDay>=spanB && timeOfDay < spanC) {
               mScaler = 1;
               mDaytime = true;
            } else {
               mScaler = 0;
               mDaytime = false;
            }
         } else if(timeOfDay>=spanC && timeOfDay < spanB) {
            mScaler = 0;
            mDaytime = false;
         } else {
            mScaler = 1;
            mDaytime = true;
         }
         mLastTimeOfDay = timeOfDay;
      }
   }
   
   public void setHourOffset(float timeOfDay, float hourOffset, boolean daylightSavingsTime) {
      // The offset is a fraction of a day: sunrise moves earlier and sunset later by the same
      // amount. For example, 0.05 gives sunRise 0.20 and sunSet 0.80.
      sunRiseOffset = -hourOffset;
      sunSetOffset = hourOffset;
      
      Logger.i(TAG, "  sunRiseOffset " + sunRiseOffset);
      Logger.i(TAG, "  sunSetOffset " + sunSetOffset);
      
      // Daylight saving moves both events one hour later, without changing the length of the day.
      if(daylightSavingsTime) {
         sunRiseOffset += ONE_HOUR;
         sunSetOffset += ONE_HOUR;
         Logger.i(TAG, "  DST sunRiseOffset " + sunRiseOffset);
         Logger.i(TAG, "  DST sunSetOffset " + sunSetOffset);
      }
      sunRise = TIME_EVENT_SUNRISE + sunRiseOffset;
      sunSet = TIME_EVENT_SUNSET + sunSetOffset;
      
      init(timeOfDay);
   }
   
   /**
    * Expects times[0] as sunrise and times[1] as sunset, both as fractions of a day, which is the
    * form getHourOffsets returns.
    */
   public void setHourOffset(float timeOfDay, float[] times) {
      sunRise = times[0];
      sunSet= times[1];
      
      init(timeOfDay);
   }

   /**
    * time01 is the position in the year; the result is half the day-length change as a fraction of
    * a day, ready for setHourOffset. Example at latitude 60 and time01 0.5: a ≈ 6.504 h, so the
    * result ≈ 6.504/24/2 ≈ 0.1355, which gives a day of about 18.5 h.
    */
   public static float getHourOffset(float time01, float degLatitude) {
      double a = latCalc(degLatitude);
      
      // day and night are computed only for the log output below.
      double day = 12+a;
      double night = 12-a;
      
      // Equals -cos(2π·time01): -1 at 0 and 1, +1 at 0.5, so the day-length change peaks mid-cycle
      // and a negative latitude flips its sign.
      double sincalc = Math.sin(2*Math.PI*time01 - 0.5*Math.PI);
      float hoursChange = (float) (a*sincalc);
      float hoursChangePerc = hoursChange / hoursPerDay;
      float hoursChangePercHalf = hoursChangePerc * 0.5f;
      
      Logger.w(TAG, "getHourOffsetPerc");
      Logger.i(TAG, "  yearTime " + time01);
      Logger.i(TAG, "  latitude " + degLatitude);
      Logger.i(TAG, "  latScaler " + a);
      Logger.i(TAG, "  maxDayLen " + day);
      Logger.i(TAG, "  minDayLen " + night);
      Logger.i(TAG, "  sincalc " + sincalc);
      Logger.i(TAG, "  hoursChange " + hoursChange);
      Logger.i(TAG, "  hoursChangePerc " + hoursChangePerc);
      Logger.i(TAG, "  hoursChangePercHalf " + hoursChangePercHalf);
      
      return hoursChangePercHalf;
   }
   
   // Signed day-length change in hours for a latitude clamped to +/- MAX_LAT
   public static double latCalc(double degLatitude) {
      if(degLatitude>MAX_LAT)
         degLatitude = MAX_LAT;
      if(degLatitude<-MAX_LAT)
         degLatitude = -MAX_LAT;
      
      double a = Math.abs(degLatitude);
      // At latitude 0 the sign is -1, but a is 0, so the result is still 0.
      double s = degLatitude>0 ? 1 : -1;
      // Example: at 60°, 0.0244·60 + 0.0014·3600 = 1.464 + 5.04 ≈ 6.504 hours.
      return (0.0244*a+0.0014*Math.pow(a, 2))*s;
   }

   public static float[] getHourOffsets(Loc currentLoc) {

      // These 06:00 and 18:00 defaults are returned unchanged if any step in the try block throws.
      float sunrise = TIME_EVENT_SUNRISE;
      float sunset = TIME_EVENT_SUNSET;

      try {
         // Calculate day light hours
         Location location = new Location(currentLoc.getLatString(), currentLoc.getLonString());
         // The times are computed for the device's default time zone and today's date, then turned
         // into day fractions.
         SunriseSunsetCalculator calculator = new SunriseSunsetCalculator(location, TimeZone.getDefault());

         Calendar currentCalendar = Calendar.getInstance();

         Calendar officialSunrise = calculator.getOfficialSunriseCalendarForDate(currentCalendar);
         Calendar officialSunset  = calculator.getOfficialSunsetCalendarForDate(currentCalendar);

         sunrise = getTimeOfDay(officialSunrise);
         sunset = getTimeOfDay(officialSunset);

         Log.i(TAG, "Paperland sunrise " + officialSunrise.getTime());
         Log.i(TAG, "Paperland sunset " + officialSunset.getTime());
      } catch(Exception e) {
         e.printStackTrace();
      }

      Logger.i(TAG, "ABC  sunrise " + sunrise);
      Logger.i(TAG, "ABC  sunset " + sunset);

      return new float[] {sunrise, sunset};
   }
   
   static int hoursPerDay = 24;
   static int minutesPerHour = 60;
   static int secondsPerMinute = 60;
   /**
    * 60·60·24 = 86400.
    */
   static long secondsInADay = secondsPerMinute*minutesPerHour*hoursPerDay;
   public static float getTimeOfDay(Calendar now) {
      // Milliseconds are ignored; for example, 18:30:00 gives 66600 seconds, and 66600/86400 ≈
      // 0.7708.
      long secondsToday =  now.get(Calendar.SECOND) +
                           now.get(Calendar.MINUTE)*secondsPerMinute +
                           now.get(Calendar.HOUR_OF_DAY)*minutesPerHour*secondsPerMinute;
      
      return ((float) secondsToday) / secondsInADay;
   }
}
