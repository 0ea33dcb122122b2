package com.brivorio.android;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
