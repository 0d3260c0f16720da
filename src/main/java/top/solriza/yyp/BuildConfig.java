package top.solriza.yyp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "top.solriza.yyp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "domestic";
  public static final int VERSION_CODE = 266;
  public static final String VERSION_NAME = "2.7.0";
  public static final String CLIENT_VERSION = "2.7.0";
  public static final String DISTRIBUTION_CHANNEL = "domestic";
  public static final String API_BASE_URL = "https://api.app.example";
  public static final String PRODUCTION_API_BASE_URL = "https://api.app.example";
  public static final String HUAWEI_WEB_CLIENT_ID = "YOUR_HUAWEI_WEB_CLIENT_ID";
  public static final String HUAWEI_WEB_REDIRECT_URI = "https://api.app.example/huawei-loading.html";
  public static final String GOOGLE_WEB_CLIENT_ID = "YOUR_GOOGLE_WEB_CLIENT_ID";
  public static final String APPLE_WEB_CLIENT_ID = "YOUR_APPLE_WEB_CLIENT_ID";
  public static final String APPLE_WEB_REDIRECT_URI = "https://api.app.example/api/apple-web-login/callback";
  public static final String DEV_LOGIN_OPENID = "";
  public static final String DEV_LOGIN_SECRET = "";
  public static final boolean ENABLE_DEV_LOGIN = false;
  public static final boolean ENABLE_WECHAT_LOGIN = true;
  public static final boolean ENABLE_HUAWEI_WEB_LOGIN = true;
  public static final boolean ENABLE_HUAWEI_SDK_LOGIN = false;
  public static final boolean ENABLE_GOOGLE_LOGIN = false;
}
