// Stand-in for Google Sign-In's GoogleSignInClient (the SDK is not served here): the sign-in screen is an intent whose returned extras tell the result.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
  public static final String ACTION_SIGN_IN = "stand_in.gms.SIGN_IN";
  /** Present (an account name) in the returned intent of a successful sign-in. */
  public static final String EXTRA_ACCOUNT = "stand_in.gms.ACCOUNT";
  /** The status message of a failed sign-in. */
  public static final String EXTRA_STATUS_MESSAGE = "stand_in.gms.STATUS_MESSAGE";

  GoogleSignInClient() {
  }

  public Intent getSignInIntent() {
    // A bare action intent, not the SDK's intent for its sign-in screen.
    return new Intent(ACTION_SIGN_IN);
  }
}
