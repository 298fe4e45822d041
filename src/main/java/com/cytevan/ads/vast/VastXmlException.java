/*
 * VastException subtype with only no-argument and cause constructors.
 */
package com.cytevan.ads.vast;

public class VastXmlException extends VastException {
  public VastXmlException() {
    super();
  }

  public VastXmlException(Throwable cause) {
    super(cause);
  }
}
