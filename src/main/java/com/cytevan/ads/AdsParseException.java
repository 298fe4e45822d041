/*
 * Raised when an ad reply body is missing or cannot be parsed.
 */
package com.cytevan.ads;

public class AdsParseException
  extends AdsException
{
}
