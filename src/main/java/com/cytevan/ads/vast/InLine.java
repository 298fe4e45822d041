/*
 * Ad subtype whose title, description and survey setters keep nothing.
 */
package com.cytevan.ads.vast;

public final class InLine extends Ad {
  public void setAdTitle(String adTitle) {
  }

  public void setDescription(String description) {
  }

  public void setSurvey(String survey) {
  }
}
