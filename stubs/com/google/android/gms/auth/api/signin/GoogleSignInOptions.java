// Stand-in for Google Sign-In's GoogleSignInOptions (the SDK is not served here): the games sign-in choice, carrying nothing.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
  public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

  private GoogleSignInOptions() {
  }
}
