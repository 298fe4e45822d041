/*
 * VastException subtype with only no-argument and message constructors.
 */
package com.cytevan.ads.vast;

public class VastVersionException extends VastException {
  public VastVersionException() {
    super();
  }

  public VastVersionException(String message) {
    super(message);
  }
}
