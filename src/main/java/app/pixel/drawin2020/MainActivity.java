/*
 * Launch activity whose init supplies only the required app-name resource.
 */
package app.pixel.drawin2020;

import com.talmelin.pixelart.lib.SplashActivity;

public class MainActivity extends SplashActivity {

    @Override
    public void init() {
        setApp_name(R.string.app_name);
    }
}
