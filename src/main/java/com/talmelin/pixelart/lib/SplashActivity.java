/*
 * Base splash screen: a subclass fills resource ids through the setters inside init(), onCreate
 * writes all of them to the SP_KEY preferences, and after a short background delay the screen
 * starts AuthActivity and closes itself. Setters only take effect when called from init(), because
 * the fields are copied into preferences right after it returns.
 */
package com.talmelin.pixelart.lib;

import static com.talmelin.pixelart.lib.Sp.SP_ADS_APP_ID;
import static com.talmelin.pixelart.lib.Sp.SP_ADS_BANNER_ID;
import static com.talmelin.pixelart.lib.Sp.SP_ADS_INTERSTITIAL_ID;
import static com.talmelin.pixelart.lib.Sp.SP_ADS_VIDEO;
import static com.talmelin.pixelart.lib.Sp.SP_APP_ID;
import static com.talmelin.pixelart.lib.Sp.SP_APP_NAME;
import static com.talmelin.pixelart.lib.Sp.SP_APP_SIGN;
import static com.talmelin.pixelart.lib.Sp.SP_BANNER;
import static com.talmelin.pixelart.lib.Sp.SP_FB_URL;
import static com.talmelin.pixelart.lib.Sp.SP_KEY;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.talmelin.pixelart.lib.dto.BannerApp;
import com.talmelin.pixelart.lib.ux.auth.AuthActivity;
import com.google.gson.Gson;

public abstract class SplashActivity extends AppCompatActivity {

    /**
     * Only required value: runAct refuses to continue while it is still 0; the other ids are
     * written as 0 when left unset.
     */
    private int app_name=0; //mandatory
    private int ad_key =0; //ads_app_id
    private int ad_bn =0; //ads_banner_id optional
    private int ad_in=0;  //ads_interstitial_id optional
    private int ad_video = 0; //ads_video optional
    private int facebook_url=0;
    private int app_id=0;
    private int app_sign=0;
    private BannerApp bannerApp = null;

     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        Gson gson = new Gson();
        SharedPreferences sp = this.getSharedPreferences(SP_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(SP_APP_NAME,app_name);
        editor.putInt(SP_ADS_APP_ID,ad_key);
        editor.putInt(SP_ADS_BANNER_ID,ad_bn);
        editor.putInt(SP_ADS_INTERSTITIAL_ID,ad_in);
        editor.putInt(SP_ADS_VIDEO,ad_video);
        editor.putInt(SP_FB_URL,facebook_url);
        editor.putInt(SP_APP_ID,app_id);
        editor.putInt(SP_APP_SIGN,app_sign);
        // The banner is stored as Gson JSON; when none was set the key is left untouched, so a
        // banner saved by an earlier launch stays in preferences.
        if(bannerApp != null) editor.putString(SP_BANNER,gson.toJson(bannerApp));
        // commit() writes synchronously, so the values are saved before the delay starts and
        // before AuthActivity can read them.
        editor.commit();
        splashSleep();//short delay before leaving the splash screen
    }

    public abstract void init();

    /**
     * Sleeps 100 ms off the main thread; onPostExecute then calls runAct back on the main thread.
     */
    private void splashSleep(){
        new AsyncTask<Void,Void,Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                try{
                Thread.sleep(100);
                }catch (Exception e){e.printStackTrace();}
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                runAct();
            }
        }.execute();
    }

    private void runAct(){
        // Throws when init() never called setApp_name, stopping the launch instead of opening
        // AuthActivity.
        if(app_name==0){throw new RuntimeException("App is crashed");}
        startActivity(new Intent(this, AuthActivity.class));
        // finish() drops the splash from the back stack so Back does not return to it.
        finish();
    }

    public void setApp_name(int app_name) {
        this.app_name = app_name;
    }

    public void setAd_key(int ad_key) {
        this.ad_key = ad_key;
    }

    public void setAd_bn(int ad_bn) {
        this.ad_bn = ad_bn;
    }

    public void setAd_in(int ad_in) {
        this.ad_in = ad_in;
    }

    public void setAd_video(int ad_video) {
        this.ad_video = ad_video;
    }

    public void setFacebook_url(int facebook_url) {
        this.facebook_url = facebook_url;
    }
    public void setAppId(int id){this.app_id=id;}
    public void setAppSign(int id){this.app_sign=id;}
    /**
     * Takes three resource ids and replaces any banner set earlier; calling it is optional.
     */
    public void setBanner(int title,int image,int url){
        bannerApp = new BannerApp();
        bannerApp.setTitleId(title);
        bannerApp.setImageId(image);
        bannerApp.setUrlId(url);
    }
}
