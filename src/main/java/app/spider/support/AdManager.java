/*
 * Wraps the ad SDKs. The static initialize step sets AppLovin consent, starts MobileAds and sets
 * the ad volume. Instance methods load a banner into the activity's layout and keep at most one
 * loaded interstitial. loadInterstitialAd fills the interstitialAd field asynchronously, and
 * showInterstitialAd works only while that field is set. The field is cleared as soon as the ad
 * appears, so loadInterstitialAd must run again before the next show can succeed. Dismissal and
 * show failures both reach the caller through AdCallback.onClosed.
 */
package app.spider.support;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.ixteto.spider.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdManager {
  private static AdManager instance;

  /**
   * Null until a load callback delivers an ad, and null again once that ad is shown or a load
   * fails. loadInterstitialAd treats null as the signal to request a new ad.
   */
  private InterstitialAd interstitialAd = null;

  private static final String TAG = "AdManager";

  private AdManager() {
    instance = this;
  }

  public static AdManager create() {
    return new AdManager();
  }

  /**
   * Consent is set to true unconditionally before MobileAds starts, so mediated AppLovin demand
   * sees it from the first request. The initialization callback ignores its status. The volume of
   * 0.5 puts ad audio at half of the app's volume.
   */
  public static void initialize(final FragmentActivity activity) {
    AppLovinPrivacySettings.setHasUserConsent(true, activity);

    MobileAds.initialize(activity, AdManager::onInitializationComplete);

    MobileAds.setAppVolume(0.5f);
  }

  private static void onInitializationComplete(final InitializationStatus i) {
  }

  /**
   * Nothing happens when the activity's layout has no adViewBanner view. The listener only defers
   * to the default handlers, so load failures are silent.
   */
  public void loadBannerAd(final Activity activity) {
    final AdView adView;
    final AdRequest adRequest;

    adView = activity.findViewById(R.id.adViewBanner);

    if (adView != null) {
      adView.setAdListener(new AdListener() {
        @Override
        public void onAdLoaded() {
          super.onAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
          super.onAdFailedToLoad(loadAdError);
        }
      });

      adRequest = new AdRequest.Builder().build();
      adView.loadAd(adRequest);
    }
  }

  public void loadInterstitialAd(final Context context) {
    final AdRequest adRequest;
    final String unitId;

    // The guard skips a new request only once an ad is stored. A second call made while a load is
    // still in flight issues another request, because the field stays null until onAdLoaded runs.
    if (this.interstitialAd == null) {
      adRequest = new AdRequest.Builder().build();
      unitId = context.getString(R.string.interstitial_ad_unit_id);

      InterstitialAd.load(
        context,
        unitId,
        adRequest,
        new InterstitialAdLoadCallback() {
          @Override
          public void onAdLoaded(InterstitialAd interstitialAd) {
            // The interstitialAd reference will be null until an ad is loaded.
            AdManager.this.interstitialAd = interstitialAd;
            Log.i(TAG, "onAdLoaded");
          }

          @Override
          public void onAdFailedToLoad(LoadAdError loadAdError) {
            // Handle the error
            Log.i(TAG, loadAdError.getMessage());
            interstitialAd = null;
          }
        });
    }
  }

  /**
   * Returns true when a loaded ad was handed to show, and false when none was ready. On false the
   * callback is never invoked, so the caller must carry on by itself.
   */
  public boolean showInterstitialAd(final AppCompatActivity activity, final AdCallback callback) {
    if (this.interstitialAd != null) {
      this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
          // Called when fullscreen content is dismissed.
          Log.d("TAG", "The ad was dismissed.");
          callback.onClosed();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
          // Called when fullscreen content failed to show.
          Log.d("TAG", "The ad failed to show.");
          callback.onClosed();
        }

        @Override
        public void onAdShowedFullScreenContent() {
          // Called when fullscreen content is shown.
          // Make sure to set your reference to null so you don't
          // show it a second time.
          interstitialAd = null;
          Log.d("TAG", "The ad was shown.");
        }
      });

      // The content callback is attached before show so that the shown, dismissed and failed
      // events all reach it.
      this.interstitialAd.show(activity);

      {
        // The event is logged only while a tracker is still weakly reachable and has its analytics
        // set. It is logged when show is requested, not when the ad actually appears.
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();

        if (tracker != null && tracker.analytics != null) {
          tracker.analytics.logEvent("interstitial_ad", null);
        }
      }

      return true;
    }

    return false;
  }
}
