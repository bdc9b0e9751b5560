package com.drabeto.relev.view;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
