/*
 * Keeps the app-wide pro flag in memory. At each process start it is set from the billing
 * library's purchase record for the PRO product, and activities read it through isPro to choose
 * their menus and ads.
 */
package com.evberel.instazoom;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.anjlab.android.iab.v3.BillingProcessor;

public class MyApp extends Application {
    private boolean isPro;
    public boolean isPro() {
        return isPro;
    }

    public void setPro(boolean pro) {
        isPro = pro;
        // Also stores the flag under key "pro" in the private "billing" preferences; apply writes
        // it asynchronously.
        SharedPreferences sp = getSharedPreferences("billing",Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean("pro",pro);
        e.apply();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        BillingProcessor bp = new BillingProcessor(this,getString(R.string.LICENSE_KEY),getString(R.string.MERCHANT_ID),null);
        if(bp.isPurchased(getString(R.string.PRO))){
            setPro(true);
        } else {
            setPro(false);
        }
    }
}
