// Stand-in for Google Mobile Ads' MobileAds (the SDK is not served here): initialization completes at once, on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
  private MobileAds() {
  }

  public static void initialize(final Context context, final OnInitializationCompleteListener listener) {
    new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus() {
    }));
  }

  /**
   * Ignores the volume, which the SDK applies to ad audio.
   */
  public static void setAppVolume(final float volume) {
  }
}
