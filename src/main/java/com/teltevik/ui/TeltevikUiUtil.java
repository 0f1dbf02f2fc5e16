/*
 * Converts between dp and pixels and reads the default display's metrics, using the application
 * context held by TeltevikStatics.
 */
package com.teltevik.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.teltevik.Log;
import com.teltevik.data.TeltevikStatics;

public class TeltevikUiUtil {

   private final static String TAG = "TeltevikUiUtil";
   
   public static int convertDipsToPixels(int dips) {
      
      Context context = TeltevikStatics.getApplicationContext();
      if (context == null) {
         Log.e(true, TAG, "Trying to use null application context");
         throw new NullPointerException("Trying to use null application context");
      }

      // The float result is truncated toward zero: at density 1.5, 10 dp gives 15.0 and returns
      // 15, while 3 dp gives 4.5 and returns 4.
      return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, context.getResources().getDisplayMetrics()); 
   }
   
   /**
    * @return the matrix screen size in pixel units.
    */
   public static DisplayMetrics getScreenDisplayMatrix() {
      
      Context context = TeltevikStatics.getApplicationContext();     
      WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
      DisplayMetrics metrics = new DisplayMetrics();
      // getMetrics fills the supplied object with the default display's size and density.
      wm.getDefaultDisplay().getMetrics(metrics);
      
      return metrics;
   }
   
   /**
    * Convert pixel units to dps
    * @param pixels The number of pixels to convert
    * @return Number of pixels in DPs
    */
   public static float convertPixelsToDips(float pixels) {
      
      Context context = TeltevikStatics.getApplicationContext();
      
      if (context == null) {
         Log.e(true, TAG, "Trying to use null application context");
         throw new NullPointerException("Trying to use null application context");
      }
      
      DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
      float logicalDensity = displayMetrics.density;

      // Dividing by the density factor reverses dp scaling, so 48 pixels at density 2.0 gives 24.0
      // dp; the result stays a float and is not rounded.
      return pixels / logicalDensity;
   }
}
