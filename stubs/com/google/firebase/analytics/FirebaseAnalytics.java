// Stand-in for Firebase Analytics' FirebaseAnalytics (the SDK is not served here): event names are kept here while collection is on, nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * logEvent keeps only the name and drops params, while real Firebase uploads events and exposes no
 * such list.
 */
public final class FirebaseAnalytics {
  private static final FirebaseAnalytics instance = new FirebaseAnalytics();

  /** Names of the events logged while collection was enabled, oldest first. */
  public static final List<String> events = new CopyOnWriteArrayList<>();

  private volatile boolean collectionEnabled = true;

  private FirebaseAnalytics() {
  }

  public static FirebaseAnalytics getInstance(final Context context) {
    return instance;
  }

  public void logEvent(final String name, final Bundle params) {
    if (this.collectionEnabled) {
      events.add(name);
    }
  }

  public void setAnalyticsCollectionEnabled(final boolean enabled) {
    this.collectionEnabled = enabled;
  }
}
