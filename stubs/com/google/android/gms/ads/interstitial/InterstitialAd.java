// Stand-in for Google Mobile Ads' InterstitialAd (the SDK is not served here): loads at once and closes right after it shows, with no real ad.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {
  private FullScreenContentCallback callback;

  private InterstitialAd() {
  }

  public static void load(final Context context, final String adUnitId, final AdRequest request,
                          final InterstitialAdLoadCallback loadCallback) {
    new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new InterstitialAd()));
  }

  public void setFullScreenContentCallback(final FullScreenContentCallback callback) {
    this.callback = callback;
  }

  /**
   * Opens no ad screen; with no callback set it does nothing, where the SDK still shows the ad.
   */
  public void show(final Activity activity) {
    final FullScreenContentCallback callback = this.callback;

    if (callback != null) {
      callback.onAdShowedFullScreenContent();
      // As if the user closed the ad.
      new Handler(Looper.getMainLooper()).post(callback::onAdDismissedFullScreenContent);
    }
  }
}
