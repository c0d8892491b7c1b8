package com.dalvetra.iktus;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
