package fr.rendatro.elipse.derireader;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "fr.rendatro.elipse.derireader";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 33;
  public static final String VERSION_NAME = "@string/app_versionName";
}
