// Stand-in for Google Mobile Ads' AdView (the SDK is not served here): a loaded banner is a plain "Ad" label.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
  private AdListener listener;

  public AdView(final Context context) {
    super(context);
  }

  public AdView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  public void setAdListener(final AdListener listener) {
    this.listener = listener;
  }

  /**
   * Never fails, and skips the SDK's check that ad size and unit id were set first.
   */
  public void loadAd(final AdRequest request) {
    new Handler(Looper.getMainLooper()).post(() -> {
      if (getChildCount() == 0) {
        final TextView label = new TextView(getContext());

        label.setText("Ad");
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
      }
      if (this.listener != null) {
        this.listener.onAdLoaded();
      }
    });
  }
}
