// Stand-in for Google Play services' Status (the SDK is not served here): the outcome message of a call.
package com.google.android.gms.common.api;

public class Status {
  private final String statusMessage;

  public Status(final String statusMessage) {
    this.statusMessage = statusMessage;
  }

  public String getStatusMessage() {
    return this.statusMessage;
  }
}
