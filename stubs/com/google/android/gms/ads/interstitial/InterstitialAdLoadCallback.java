// Stand-in for Google Mobile Ads' InterstitialAdLoadCallback (the SDK is not served here): load events, empty by default.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
  public void onAdLoaded(final InterstitialAd ad) {
  }

  public void onAdFailedToLoad(final LoadAdError error) {
  }
}
