// Stand-in for Firebase Crashlytics' FirebaseCrashlytics (the SDK is not served here): messages and exceptions are kept here, nothing is sent.
package com.google.firebase.crashlytics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Messages and exceptions stay in memory and are never sent, unlike Crashlytics, which uploads
 * them.
 */
public final class FirebaseCrashlytics {
  private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

  public static final List<String> logs = new CopyOnWriteArrayList<>();
  public static final List<Throwable> exceptions = new CopyOnWriteArrayList<>();

  private FirebaseCrashlytics() {
  }

  public static FirebaseCrashlytics getInstance() {
    return instance;
  }

  public void log(final String message) {
    logs.add(message);
  }

  public void recordException(final Throwable throwable) {
    exceptions.add(throwable);
  }
}
