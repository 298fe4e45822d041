/*
 * VastException subtype with the same three constructor forms, caught by any handler for
 * VastException.
 */
package com.cytevan.ads.vast;

public class VastSchemaException extends VastException {
  public VastSchemaException() {
    super();
  }

  public VastSchemaException(String message) {
    super(message);
  }

  public VastSchemaException(Throwable cause) {
    super(cause);
  }
}
