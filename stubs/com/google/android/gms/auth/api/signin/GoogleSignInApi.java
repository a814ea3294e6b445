// Stand-in for Google Sign-In's GoogleSignInApi (the SDK is not served here): reads a sign-in screen's returned intent.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public interface GoogleSignInApi {
  GoogleSignInResult getSignInResultFromIntent(Intent data);
}
