/*
 * Key names for the SP_KEY shared preferences file, where SplashActivity stores the resource ids a
 * launcher subclass supplies; sp_inter_inc_const is the one member that is an int value rather
 * than a key name.
 */
package com.talmelin.pixelart.lib;

public interface Sp {

    /**
     * Name of the preferences file itself, not a key inside it.
     */
    String SP_KEY = "sp key";
    String SP_APP_NAME = "app name";
    String SP_TMP_FILE_VER = "tmp file version";
    String SP_ADS_APP_ID = "ads app id";
    String SP_ADS_BANNER_ID = "ads banner id";
    String SP_ADS_INTERSTITIAL_ID = "ads interstitial id";
    String SP_FB_URL = "sp fb url";
    String SP_BANNER = "sp banner";
    String SP_ADS_VIDEO = "ads video";
    String SP_APP_ID = "sp app id";
    String SP_APP_SIGN = "sp app sign";
    String SP_STEP_RATE = "step rate";
    String SP_MORE_APPS = "sp more apps";
    String SP_MORE_APP_UP = "sp more app up";
    String SP_BANNER_OFF = "sp banner off";
    int sp_inter_inc_const = 5;
    String SP_INTER_INC = "inter inc";

    String SP_BANNER_PERIOD = "sp banner period";
}
