// Stand-in for Google Mobile Ads' AdError (the SDK is not served here): an error message.
package com.google.android.gms.ads;

public class AdError {
  private final String message;

  /**
   * Takes only a message; Google Mobile Ads' AdError also carries an error code and a domain.
   */
  public AdError(final String message) {
    this.message = message;
  }

  public String getMessage() {
    return this.message;
  }
}
