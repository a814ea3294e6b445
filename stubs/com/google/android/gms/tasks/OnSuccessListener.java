// Stand-in for Google Play services' OnSuccessListener (the SDK is not served here).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
  void onSuccess(TResult result);
}
