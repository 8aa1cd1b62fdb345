package com.example.payangel;

import android.app.Application;

import e9.c_2;

import java.io.IOException;

public final class MJCSApplication extends Application {
  @Override
  public void onCreate() {
    super.onCreate();
    try {
      // b() can throw IOException without declaring it
      if (false) {
        throw (IOException) null;
      }
      c_2.b(this);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
