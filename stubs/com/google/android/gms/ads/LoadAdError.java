// Stand-in for Google Mobile Ads' LoadAdError (the SDK is not served here): an AdError met while loading.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
  public LoadAdError(final String message) {
    super(message);
  }
}
