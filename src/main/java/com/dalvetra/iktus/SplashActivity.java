/*
 * Shows a splash layout for about two seconds, then opens the home screen if a login session token
 * is stored, or the login screen otherwise. Before that it starts Crashlytics and passes the
 * device location to Flurry when one is known. The wait runs on a separate thread, so onCreate
 * returns at once.
 */
package com.dalvetra.iktus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.dalvetra.home.HomeActivityContainer;
import com.dalvetra.utility.SessionManager;
import com.dalvetra.utility.Utility;

public class SplashActivity extends Activity {

    private SessionManager sessionMgrObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.start(this);

        setContentView(R.layout.splash_screen);

        sessionMgrObj = new SessionManager(this);


        // A coordinate of exactly 0 is taken to mean no fix, so the location is sent only when
        // latitude and longitude are both nonzero. For example, (0.0, 12.5) is not sent. Each
        // double goes through String.valueOf and Float.parseFloat, which narrows it to float
        // precision.
        double[] location = Utility.getLocation(this);
        Utility.printLog("Latitude=" + String.valueOf(location[0]), "Longitude=" + String.valueOf(location[1]));

        if (location[0] != 0 && location[1] != 0) {
            String Latitude = String.valueOf(location[0]);
            String Longitude = String.valueOf(location[1]);
            FlurryAgent.setLocation(Float.parseFloat(Latitude), Float.parseFloat(Longitude));
        }
        //handle Splash Screen

        Thread splash_screen = new Thread(new Runnable() {

            @Override
            public void run() {


                try {

                    Thread.sleep(2000);

                } catch (InterruptedException e) {

                    e.printStackTrace();

                } finally {

                    // The routing sits in finally, so navigation still happens if the sleep is
                    // interrupted.
                    Utility.printLog("...... LoginSessionToken........" + sessionMgrObj.getLoginSessionToken());

                    if (isFinishing() || isDestroyed()) {
                        // The user left during the splash (back), or this screen was replaced: nothing
                        // is opened.
                    } else if (sessionMgrObj.getLoginSessionToken() != null && !"".equals(sessionMgrObj.getLoginSessionToken())) {
                        Intent homeContainerIntent = new Intent(SplashActivity.this, HomeActivityContainer.class);
                        startActivity(homeContainerIntent);
                        finish();

                    } else {
                        Intent loginIntent = new Intent(SplashActivity.this, LoginActivity.class);
                        startActivity(loginIntent);
                        finish();
                    }
                }


            }
        });

        splash_screen.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
    }

}
