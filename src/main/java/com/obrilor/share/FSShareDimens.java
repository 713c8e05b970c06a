/*
 * Holds screen measurements as mutable static fields for layout code to read.
 * initVerticalScreenDimens records the window size and densities and derives scale ratios against
 * a 480 by 800 baseline. initHorizontalScreenSize only stores the caller's inner and full widths
 * and the ratio it passes in.
 */
package com.obrilor.share;

public class FSShareDimens
{
   private static final String TAG = "FSShareDimens";
   
   /**
    * The defaults equal the 480 by 800 baseline, so both window ratios start at 1 before any init
    * call.
    */
   public static int mWindowWidth =480;
   
   public static int mWindowHeigt = 800;
   
   public static int mInnerWidth;
   
   public static int mFullScreenWidth;
   
   public static float mHeightWidthRatio = 0.22888888f;
   
   public static float mItemImageWidthHeightRatio = 1.755814f;
   
   public static float mWindowWidthRatio = 1;
   
   public static float mWindowHeigtRatio = 1;
   
   public static float mScaleDensity = 2;
   
   public static float mScreenDensity = 2;
   
   public static float mInnerWidthRatio;
   
   public static void initVerticalScreenDimens(int width, int height, float screenDensity, float scaleDensity)
   {
      mWindowWidth = width;
      mWindowHeigt = height;
      mScaleDensity = scaleDensity;
      mScreenDensity = screenDensity;
      // Casting to float first avoids integer division, so for a 1080 by 1920 window the height
      // ratio is 2.4 and the width ratio on the next line is 1080 / 480 = 2.25.
      mWindowHeigtRatio = (float)mWindowHeigt / 800;
      mWindowWidthRatio = (float)mWindowWidth / 480;
      
      FSLogcat.d(TAG, "mWindowWidth=" +mWindowWidth+ "mWindowHeigt=" +mWindowHeigt+ 
            "mScaleDensity=" +mScaleDensity+ "mScreenDensity="+ mScreenDensity+
            "mWindowHeigtRatio=" +mWindowHeigtRatio+ "mWindowWidthRatio=" +mWindowWidthRatio);
   }
   
   public static void initHorizontalScreenSize(int fullScreenWidth, int innerWidth, float innerWidthRatio)
   {
      mInnerWidth = innerWidth;
      mInnerWidthRatio = innerWidthRatio;
      mFullScreenWidth = fullScreenWidth;
      
      FSLogcat.d(TAG, "mInnerWidth=" +mInnerWidth+ "mInnerWidthRatio=" +mInnerWidthRatio+ 
            "mFullScreenWidth=" +mFullScreenWidth);
   }

}
