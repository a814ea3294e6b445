// Stand-in for Google Sign-In's GoogleSignIn (the SDK is not served here): hands out a sign-in client.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public final class GoogleSignIn {
  private GoogleSignIn() {
  }

  /**
   * Ignores the activity and options, which the SDK uses to configure the client.
   */
  public static GoogleSignInClient getClient(final Activity activity, final GoogleSignInOptions options) {
    return new GoogleSignInClient();
  }
}
