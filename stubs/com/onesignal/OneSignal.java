// Stand-in for the OneSignal push SDK, whose version with NotificationReceivedHandler is not served:
// it keeps the handler that the app registers and hands it each push that receive() delivers.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

public class OneSignal {
    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    static NotificationReceivedHandler notificationReceivedHandler;

    public static Builder startInit(Context context) {
        return new Builder();
    }

    // A push arriving from the push service with its JSON data.
    public static void receive(JSONObject additionalData) {
        OSNotification notification = new OSNotification();
        notification.payload.additionalData = additionalData;
        if (notificationReceivedHandler != null) {
            notificationReceivedHandler.notificationReceived(notification);
        }
    }

    public static class Builder {
        NotificationReceivedHandler handler;

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            notificationReceivedHandler = handler;
        }
    }
}
