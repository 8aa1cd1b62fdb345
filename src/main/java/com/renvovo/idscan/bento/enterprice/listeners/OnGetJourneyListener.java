/*
 * Callback with one method for a JourneyResult and one for an error code and message; @Keep keeps
 * it through code shrinking.
 */
package com.renvovo.idscan.bento.enterprice.listeners;

import androidx.annotation.Keep;

import app.journey.model.JourneyResult;

@Keep
public interface OnGetJourneyListener {

  void onGetJourney(JourneyResult journeyResult);
  void onError(int code, String message);

}
