/*
 * Shows a splash layout for two seconds, then routes the user with a boolean "firststart" flag
 * kept in private shared preferences. On the first launch it opens GuideActivity and on every
 * later launch it opens LodingInActivity. init schedules the Handler callback, and that callback
 * reads the flag, updates it and navigates.
 */
package com.bm.dingdongteacher.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.bm.dingdongteacher.R;

public class SplishActivity extends BaseActivity {


    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Delay in milliseconds passed to postDelayed: 2000 ms, so the routing decision runs two
     * seconds after init.
     */
    private final int SPLASH_DISPLAY_LENGHT = 2000;


    @Override
    public int inflateContentView() {
        return R.layout.activity_splish;
    }

    @Override
    public void findViews() {

    }

    @Override
    public void init() {
        preferences = getSharedPreferences("", MODE_PRIVATE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // The flag defaults to true when absent, so a fresh install takes the guide branch
                // once; it is then stored as false so later launches take the else branch.
                if (preferences.getBoolean("firststart", true)) {
                    editor = preferences.edit();
                    //将登录标志位设置为false，下次登录时不在显示首次登录界面
                    editor.putBoolean("firststart", false);
                    // commit writes synchronously, so the false flag is saved before the next
                    // activity starts.
                    editor.commit();
                    Intent intent = new Intent();
                    intent.setClass(SplishActivity.this, GuideActivity.class);
                    startActivity(intent);
                    // Finishing removes the splash from the back stack, so pressing back on the
                    // next screen does not return here.
                    finish();

                } else {
                    Intent intent = new Intent();
                    intent.setClass(SplishActivity.this, LodingInActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
        }, SPLASH_DISPLAY_LENGHT);


    }

    @Override
    public void addListeners() {

    }



    /**
     * Left empty so the back key is ignored while the splash waits; the delayed callback still
     * fires and navigates.
     */
    @Override
    public void onBackPressed() {

    }
}
