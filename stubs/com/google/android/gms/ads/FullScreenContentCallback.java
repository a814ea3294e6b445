// Stand-in for Google Mobile Ads' FullScreenContentCallback (the SDK is not served here): full-screen ad events, empty by default.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
  public void onAdDismissedFullScreenContent() {
  }

  public void onAdFailedToShowFullScreenContent(final AdError error) {
  }

  public void onAdShowedFullScreenContent() {
  }
}
