// Stand-in for Google Mobile Ads' AdListener (the SDK is not served here): banner events, empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {
  public void onAdLoaded() {
  }

  public void onAdFailedToLoad(final LoadAdError error) {
  }
}
