/*
 * Application subclass that starts SdkLog with itself at creation; an IOException there is only
 * printed.
 */
package com.example.payangel;

import android.app.Application;

import e9.SdkLog;

import java.io.IOException;

public final class MJCSApplication extends Application {
  @Override
  public void onCreate() {
    super.onCreate();
    try {
      SdkLog.start(this);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
