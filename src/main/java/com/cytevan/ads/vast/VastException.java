/*
 * Checked base exception for VAST failures, with no-argument, message and cause constructors.
 */
package com.cytevan.ads.vast;

public class VastException extends Exception {
  public VastException() {
  }

  public VastException(String message) {
    super(message);
  }

  public VastException(Throwable cause) {
    super(cause);
  }
}
