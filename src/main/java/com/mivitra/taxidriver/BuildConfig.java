package com.mivitra.taxidriver;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.mivitra.sugucabsdriver";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sugudriver";
  public static final int VERSION_CODE = 222;
  public static final String VERSION_NAME = "4.6.1602";
  // Fields from the variant
  public static final int APP_REVISION = 25040;
  public static final String APP_ID = "sugucabs_d";
    public static final String FLEET_ID = "sugucabs";
    public static final int PASS_CODE = 7620;

    public static final String URL = "https://dispatch.taxiapp.example:443";
    public static final String URL_LOCATION = "https://maps.taxiapp.example:443";
}
