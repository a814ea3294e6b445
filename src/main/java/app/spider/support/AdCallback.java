package app.spider.support;

/**
 * Told by AdManager.showInterstitialAd when the interstitial is closed or fails to show.
 */
public interface AdCallback {
  void onClosed();
}
