// Stand-in for AppLovin's AppLovinPrivacySettings (the SDK is not served here): no ad network runs, so consent goes nowhere.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
  private AppLovinPrivacySettings() {
  }

  public static void setHasUserConsent(final boolean hasUserConsent, final Context context) {
  }
}
