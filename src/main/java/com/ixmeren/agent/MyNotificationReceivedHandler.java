/*
 * A OneSignal handler that logs each received notification and reads the notification's additional
 * data payload, without acting on it further.
 */
package com.ixmeren.agent;

import android.util.Log;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class MyNotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {
    @Override
    public void notificationReceived(OSNotification notification) {
        Log.d("MYLOG", "notificationReceived");
        JSONObject customKey = notification.payload.additionalData;
    }
}
