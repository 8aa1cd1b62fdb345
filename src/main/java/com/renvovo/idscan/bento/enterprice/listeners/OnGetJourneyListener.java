package com.renvovo.idscan.bento.enterprice.listeners;

import androidx.annotation.Keep;

import app.journey.model.a_2;

@Keep
public interface OnGetJourneyListener {

  void onGetJourney(a_2 journeyResult);
  void onError(int code, String message);

}
