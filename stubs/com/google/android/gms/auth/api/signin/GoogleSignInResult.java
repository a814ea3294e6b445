// Stand-in for Google Sign-In's GoogleSignInResult (the SDK is not served here): success or a failure status.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class GoogleSignInResult {
  private final boolean success;
  private final Status status;

  public GoogleSignInResult(final boolean success, final Status status) {
    this.success = success;
    this.status = status;
  }

  public boolean isSuccess() {
    return this.success;
  }

  public Status getStatus() {
    return this.status;
  }
}
