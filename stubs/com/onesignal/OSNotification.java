// Stand-in for the OneSignal push SDK: a received push and its data.
package com.onesignal;

import org.json.JSONObject;

public class OSNotification {
    public Payload payload = new Payload();

    public static class Payload {
        public JSONObject additionalData;
    }
}
