/*
 * Receives broadcasts and ignores them, because onReceive does nothing with its context or intent.
 */
package com.ixlerel.dev1001397.app1177653;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}// class
