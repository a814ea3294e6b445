// Stand-in for Google Play services' Task (the SDK is not served here): a task already completed with its result.
package com.google.android.gms.tasks;

/**
 * Listeners run at once on the caller's thread, unlike Play services' main-thread callbacks.
 */
public class Task<TResult> {
  private final TResult result;

  public Task(final TResult result) {
    this.result = result;
  }

  public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
    listener.onSuccess(this.result);
    return this;
  }
}
