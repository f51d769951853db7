package org.seltatia.modasor;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
