/*
 * Holds shared names for the app: its own broadcast action names, intent extra names, cache tags
 * and SharedPreferences keys of the kind PrefsHelper takes, plus a few platform action, extra and
 * permission names written as literals. It also holds one shared list. Every field is public
 * static and none is final, so any code can reassign one at run time. A reassigned key makes later
 * readers use a different stored entry.
 */
package com.brinedor.locker.config;

import android.os.Environment;

import com.brinedor.locker.notification.reminder.AppInfo;

import java.util.ArrayList;

public class AppConstants {

    /**
     * This is a shared mutable list that stays null until some code assigns it, so readers must
     * check for null before using it.
     */
    public static ArrayList<AppInfo> appInfoList = null;

    /**
     * These are custom broadcast action names. The sender and the receiver must use the same
     * string, so the spelling inside the value has to stay exactly as it is.
     */
    public static String wallpaperBlurSuccessAction = "NOTICE_WALLPAPER_BLUR_SUCEESS";
    public static String weatherRequestSuccessAction = "NOTICE_WEATHER_REQUEST_SUCEESS";
    public static String hourWeatherRequestSuccessAction = "NOTICE_HOUR_WEATHER_REQUEST_SUCEESS";
    public static String weekWeatherRequestSuccessAction = "NOTICE_WEEK_WEATHER_REQUEST_SUCEESS";

    /**
     * IntentConstants
     **/
    public static String mediaButtonAction = "android.intent.action.MEDIA_BUTTON";
    /**
     * These literals must match the platform's action, permission and extra names exactly, or
     * filters built from them will match nothing.
     */
    public static String callPrivilegedPermission = "android.permission.CALL_PRIVILEGED";
    public static String headsetPlugAction = "android.intent.action.HEADSET_PLUG";
    public static String newOutgoingCallAction = "android.intent.action.NEW_OUTGOING_CALL";
    public static String phoneStateAction = "android.intent.action.PHONE_STATE";
    public static String phoneState2Action = "android.intent.action.PHONE_STATE_2";
    public static String keyEventExtra = "android.intent.extra.KEY_EVENT";
    public static String phoneNumberExtra = "android.intent.extra.PHONE_NUMBER";

    /**
     * These theme action names and themeIdExtra are plain strings, so any sender and receiver that
     * share them must use the exact same text.
     */
    public static String themeUseAction = "ACTION_NOTICE_THEME_USE";
    public static String themeDeleteAction = "ACTION_NOTICE_THEME_DELETE";
    public static String themeDownloadSuccessAction = "ACTION_NOTICE_THEME_DOWNLOAD_SUCCESS";
    public static String themeListDownloadSuccessAction = "ACTION_NOTICE_THEME_LIST_DOWNLOAD_SUCCESS";
    public static String themeListStartDownloadAction = "ACTION_NOTICE_THEME_LIST_START_DOWNLOAD";
    public static String themeListDownloadFailAction = "ACTION_NOTICE_THEME_LIST_DOWNLOAD_FAIL";
    public static String themeIdExtra = "EXTRA_THEME_ID";

    public static String passwordStyleUseAction = "ACTION_NOTICE_PASSWORD_STYLE_USE";

    public static String weatherUpdateAction = "com.brinedor.service.ACTION_WEATHER_UPDATE";

    /**
     * Each cache tag names its own stored entry, so two tags must never share a value. For
     * example, the hour and week tags differ from the plain weather tag only by their middle word.
     */
    public static String cacheWeatherSuccessTag = "ACACHE_REQUEST_WEATEHRE_SUCCESS_TAG";
    public static String cacheHourWeatherSuccessTag = "ACACHE_REQUEST_HOUR_WEATEHRE_SUCCESS_TAG";
    public static String cacheWeekForecastWeatherSuccessTag = "ACACHE_REQUEST_WEEK_FORECAST_WEATEHRE_SUCCESS_TAG";
    public static String cacheLocationSuccessTag = "ACACHE_REQUEST_LOCATION_SUCCESS_TAG";

    /**
     * ThemeOnlineLibJsonTag
     */

    public static String cacheThemeOnlineLibJsonTag = "ACACHE_THEME_ONLINELIB_JSON_TAG";

    /**
     * Each _OUT variant is a separate key from its base tag, so every pair names two distinct
     * cached entries.
     */
    public static String cacheAppNumThemeOnlineLibJsonTag = "ACACHE_APP_NUM_THEME_ONLINELIB_JSON_TAG";
    public static String cacheAppPatternThemeOnlineLibJsonTag = "ACACHE_APP_PATTERN_THEME_ONLINELIB_JSON_TAG";
    public static String cacheAppNumThemeOnlineLibJsonTagOut = "ACACHE_APP_NUM_THEME_ONLINELIB_JSON_TAG_OUT";
    public static String cacheAppPatternThemeOnlineLibJsonTagOut = "ACACHE_APP_PATTERN_THEME_ONLINELIB_JSON_TAG_OUT";

    public static String cacheAppThemeLockerOnlineLibJsonTag = "ACACHE_APP_THEME_LOCKER_ONLINELIB_JSON_TAG";
    public static String cacheAppThemeLockerOnlineLibJsonTagOut = "ACACHE_APP_THEME_LOCKER_ONLINELIB_JSON_TAG_OUT";

    /**
     * Keys for SharedPrefrence storage
     **/
    public static String lockerOpenKey = "LOCKER_OPEN_KEY";
    /**
     * A stored preference is identified by the string value, not the field name. Renaming a field
     * is harmless, but changing a value leaves whatever was saved under the old string
     * unreachable.
     */
    public static String showPatternLine = "SHOW_PATTERN_LINE";
    public static String themeSelectedId = "THEME_SELECTED_ID";
    public static String randomKeyboard = "RANDOM_KEYBOARD";

    public static String currentThemeId = "CurrentThemeID";
    public static String currentThemeType = "CurrentThemeType";
    public static String currentThemeBgImage = "CurrentThemeBGImage";
    public static String currentPasswordMode = "CurrentPasswordMode";
    public static String currentPassword = "CurrentPassword";
    public static String currentWeatherTemperatureUnit = "CurrentWeatherTemperatureUnit";
    public static String currentScreenLockSound = "CurrentScreenLockSound";
    public static String currentScreenLockWallpaperShortcut = "CurrentScreenLockWallPaperShortCut";
    public static String currentCustomerPasswordStyle = "CurrentCustomerPassowrdStyle";
    /**
     * This value is a file name, not a key, even though it sits among the preference keys.
     */
    public static String userWallpaperFileName = "userwallpaper.jpg";

    public static String loadAppPackageComplete = "LoadAppPackageComplete";
    public static String statusBoxChecked = "isCheckedStatueBox";

    public static String recommendToLocked = "RecommendToLocked";
    public static String appLockCurrentPassword = "AppLockCurrentPassword";
    public static String appLockCurrentPasswordId = "AppLockCurrentPasswordID";
    public static String appLockCurrentPasswordType = "AppLockCurrentPasswordType";
    public static String usePasswordThemeDone = "UsePasswordThemeDone";
    public static String passwordThemeDownloadDone = "PasswordThemeDownLoadDone";
    public static String appLockerState = "AppLockerState";
    public static String selectedToLocked = "selectedToLocked";
    public static String lockBluetooth = "LockBlueTooth";
    public static String lockWifi = "LockWifi";
    public static String lockSettings = "LockSettings";
    public static String recycleViewTag = "TAG_RECYLE_VIEW";

    public static String isLockViewShowing = "IsLockViewShowing";

    public static String appHasSelect = "AppHasSelect";

    public static String acceleratedAppPackage = "AcceleratedAppPackage";

    public static String appPackageDefault = "AppPackageDefault";

    public static String appDefaultQuickStart = "AppDefaultQuickStart";

    public static String privacyProtection = "PrivacyProtection";

    public static String firstInstallNotificationGuid = "FirstInstallNotificationGuid";

    public static String firstInstallXiaoMiGuid = "FirstInstallXiaoMiGuid";
    public static String messageNotificationState = "MessageNotificationState";

    public static String blurLockBackgroundDown = "BlurLockBackgroundDown"; // 锁屏背景blur完成下载

    public static String autoScreenBrightState = "AutoScreenBrightState";

    public static String pocketMode = "PocketMode";

    public static String quickStartApps = "QuickStartApps";

    public static String appLockMode = "AppLockMode";

    public static String appLockDelay = "AppLockDelay";
    public static String appHasSelectState = "AppHasSelectState";

    public static String appLockWallpaperSuccess = "AppLockWallpaperSccess";
    public static String appLockBlurWallpaperSuccess = "AppLockBlurWallpaperSccess";
    public static String firstInstallAppLock = "FirstInstallAppLock";

    public static String blurBackground = "BlurBackground"; // 是否有模糊背景

    public static String isCreatedIcon = "isCreatedIcon";
    public static String initSet = "InitSet";
    /**
     * Computed once, when the class is initialized, from getExternalStorageDirectory(). The
     * trailing slash lets a file name be appended directly. Nothing here creates the directory.
     */
    public static String appLockDirectory = Environment.getExternalStorageDirectory().toString() + "/applock/";
    /**
     * These intent extra names are kept here so the sender and the receiver use the exact same
     * string.
     */
    public static String savePhotoExtra = "SAVE_PHOTO";
    public static String packageNameExtra = "PACKNAME";
    public static String appNameExtra = "AppName";
    public static String codeEntryExtra = "CODE_ENTRY";
    public static int formatVersion = 2;

    public static String openTimer = "OPEN_TIMER";
    public static String enterPasswordDate = "ENTER_PASSWORD_DATE";
    public static String deviceAdminExtra = "DEVICE_ADMIN";

    /**
     * A semicolon list with a delimiter at both ends, so a lookup of ";" + name + ";" can only
     * match a whole entry. For example, ";com.android.mms;" is found, while ";com.android.m;" is
     * not, even though it is a prefix of a listed name.
     */
    public static String whitelistedAppPackages = ";com.android.mms;com.tencent.mm;com.miui.gallery;com.android.gallery3d;com.sec.android.gallery3d;com.whatsapp;com.facebook.katana;jp.naver.line.android;com.instagram.android;com.twitter.android;com.kakao.talk;com.google.android.apps.plus;com.google.android.contacts;com.google.android.dialer;com.google.android.apps.photos;com.google.android.apps.messaging;com.google.android.talk;com.lge.email;com.android.email;com.sec.android.widgetapp.diotek.smemo;";
	
	/**
	 * ad
	 */

    public static String dayOpenCount = "DayOpenCount";

    public static String recordDate = "RecordDate";
    public static String justBootCompleted = "JustBootCompleted";

    /**
     * SharedPreferences checks types, so the writer and every reader of a key must use the same
     * type. A value saved with putInt and read with getLong throws ClassCastException.
     */
    public static String noticeShowTimestamp = "NoticeShowTimeStamp";
    public static String cancelNoticeCount = "CancelNoticeCount";
    public static String sendInitStepOne = "SEND_INIT_STEP_ONE";
    public static String sendInitStepTwo = "SEND_INIT_STEP_TWO";
    public static String sendInitStepThree = "SEND_INIT_STEP_THREE";


    /**
     * There is one key per source, so each source's last time is stored and read separately.
     */
    public static String getAdForLastTime = "GetAdForLastTime";
    public static String isCreatedIcon420 = "isCreatedIcon420";

    public static String themeDetailsAdRandom = "ThemeDetailsAdRandom";

    public static String isSendUserCountryLanguage = "isSendUserCountryLanguage";

    public static String ignoreVersion = "IgnoreVersion";

    public static String configJson = "ConfigJson";

    public static String getLastTimeConfigJson = "GetLastTimeConfigJson";

    public static String showFbNum = "ShowFBNum";

    public static String homeServerCache = "HomeServerCache";

    public static String getThemeAdForLastTime = "GetThemeAdForLastTime";

    public static String openMainActivityNumber = "OpenMainActivityNumber";

    public static String hasShowFiveRate = "HasShowFiveRate";

    public static String mianLocalAdRandom = "MianLocalAdRandom";

    public static String getBaiDuAdForLastTime = "GetBaiDuAdForLastTime";
    public static String localGiftNumber = "LocalGiftNumber";
    public static String hasClickedGift = "HasClickedGift";

    public static String localThemeNumber = "LocalThemeNumber";

    public static String getMainWallBaiDuAdForLastTime = "GetMainWallBaiDuAdForLastTime";

    public static String getMainWallAdForLastTime = "GetMainWallAdForLastTime";

    public static String getChargeFbAdLastTime = "GetChargeFBADLastTime";
    public static String getChargeBdAdLastTime = "GetChargeBDADLastTime";

    /**
     * Unlike its neighbours this key is in lower snake case. Only the exact string matters, so the
     * style must not be changed to match the others.
     */
    public static String lastSavePower = "last_save_power";
    public static String getSavePowerFbAdLastTime = "GetSavePowerFBADLastTime";
    public static String getSavePowerBdAdLastTime = "GetSavePowerBDADLastTime";

    public static String getWallAdmobAdLastTime = "GetWallAdmobADLastTime";

    /**
     * Keys are compared by exact, case-sensitive value, so "ChargeLockscreenDialog" and
     * "chargeLockscreenDialog" would be two separate stored entries.
     */
    public static String chargeLockscreenDialog = "ChargeLockscreenDialog";

    /**
     * "host[:port]" of the app's servers (config, theme lists, push registration). When set, it
     * takes the place of the placeholder host in every server URL, so they can point at this machine.
     */
    public static String serverHost = "ServerHost";


}
