// Stand-in for Google Sign-In's Auth (the SDK is not served here): success when the returned intent carries an account.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

public final class Auth {
  public static final GoogleSignInApi GoogleSignInApi = data -> data == null ? null
    : new GoogleSignInResult(data.hasExtra(GoogleSignInClient.EXTRA_ACCOUNT),
                             new Status(data.getStringExtra(GoogleSignInClient.EXTRA_STATUS_MESSAGE)));

  private Auth() {
  }
}
