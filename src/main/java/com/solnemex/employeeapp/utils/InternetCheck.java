package com.solnemex.employeeapp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Tells the consumer whether the device has a connected network. It only asks the
 * ConnectivityManager, and answers on the main thread after the constructor has returned, so a
 * pager fragment that starts a check before it is attached is attached by the time it hears back.
 */
public class InternetCheck {

    public interface Consumer {
        void accept(Boolean internet);
    }

    public InternetCheck(final Consumer consumer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                consumer.accept(isConnected());
            }
        });
    }

    private static boolean isConnected() {
        Context context = VolleySingleton.instance;
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
