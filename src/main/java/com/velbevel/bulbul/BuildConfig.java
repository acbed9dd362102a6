package com.velbevel.bulbul;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.velbevel.bulbul";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 75;
  public static final String VERSION_NAME = "2.3.1";
  // Fields from product flavor: prod
  public static final String BULBUL_BASE_URL = "https://api-server.example/api/v1";
}
