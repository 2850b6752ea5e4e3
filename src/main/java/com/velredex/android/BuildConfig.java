package com.velredex.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.velredex.android";
  public static final String BUILD_TYPE = "release";
  public static final String BASE_URL = "https://api.service.example/";
  public static final String CATEGORIES_URL = "https://api.service.example/categories";
  public static final String TOKEN_URL = "https://api.service.example/token";
  public static final String PROFILE_URL = "https://api.service.example/me";
  public static final String VALIDATE_URL = "https://api.service.example/validate";
  public static final String VALIDATION_URL = "https://api.service.example/me/validation";
  public static final String BEAT_URL = "https://api.service.example/beat";
  public static final String V2_API = "https://api.service.example/v2/";
  public static final int VERSION_CODE = 2021027;
  public static final String VERSION_NAME = "14.0.66";
}
