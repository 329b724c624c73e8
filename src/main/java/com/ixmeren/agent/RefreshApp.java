/*
 * Asks the recorded site origin for an apk.json manifest and compares its version with the
 * installed one. Depending on the result, it opens the refresh screen, starts downloading the new
 * APK, or deletes an APK file already on disk. Global.urlFinal must be set before run is called.
 * The request is asynchronous through AQuery, so all decisions happen later in the callback.
 */
package com.ixmeren.agent;

import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.File;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import static android.os.Environment.DIRECTORY_DOWNLOADS;

public class RefreshApp {

    static void run(MainActivity mainActivity) {
        String urlJson = Global.urlFinal + "/apk.json";
        Log.d("RefreshApp", "urlJson=" + urlJson);
        AQuery aq = new AQuery(mainActivity);
        aq.ajax(urlJson, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject response, AjaxStatus status) {
                int code = status.getCode();
                try {
                    // Responses other than HTTP 200 are ignored. Missing keys or malformed JSON
                    // throw, and the catch below only logs them.
                    if (code == HttpURLConnection.HTTP_OK) {
                        String version = Utils.getVersionName(mainActivity);
                        String newVersion = response.getString("version");
                        JSONArray jsonArray = response.getJSONArray("update_message");
                        // Only the first object of update_message is read. It maps language codes
                        // to messages and also holds a default key.
                        JSONObject updateMessages = jsonArray.getJSONObject(0);

                        String urlNewApk = Global.urlFinal + response.getString("url");
                        String updateMessage = null;
                        String lang = Utils.getLang();
                        if (lang != null) {
                            if (updateMessages.has(lang)) {
                                updateMessage = updateMessages.getString(lang);
                            }
                        }
                        // If there is no entry for the device language, the default key is used. A
                        // missing default throws, which abandons the whole check.
                        if (updateMessage == null) {
                            updateMessage = updateMessages.getString("default");
                            if (updateMessage == null) {
                                updateMessage = "";
                            }
                        }

                        Log.d("RefreshApp", "version=" + version);
                        Log.d("RefreshApp", "newVersion=" + newVersion);
                        Log.d("RefreshApp", "urlNewApk=" + urlNewApk);
                        Log.d("RefreshApp", "updateMessage=" + updateMessage);

                        // An update is triggered by any version string that differs from the
                        // installed versionName, not only a higher one. For example, installed 1.2
                        // with server 1.1 still proceeds.
                        if (!newVersion.equals("") && !urlNewApk.equals("") && !newVersion.equals(version)) {
                            File file = getRefreshApkFile(mainActivity);
                            // The file's existence alone decides whether the refresh screen opens
                            // straight away, without downloading again.
                            if (file.exists()) {
                                mainActivity.startRefreshActivity();
                            } else {
                                // The download is handed to RefreshAppATask, together with the
                                // localized message and the full APK URL.
                                RefreshAppATask task = new RefreshAppATask();
                                task.init(mainActivity, updateMessage);
                                task.execute(urlNewApk);
                            }
                        } else {
                            // When the server offers no different version, an APK file left at
                            // this path is removed.
                            File file = getRefreshApkFile(mainActivity);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("RefreshApp", "update check failed", e);
                }
            }
        });

    }

    /**
     * Fixed file lottoagent.apk in the app-specific external Downloads directory. The check above
     * uses this same path both to detect an APK and to delete it.
     */
    public static File getRefreshApkFile(MainActivity mainActivity) {
        File filedir = mainActivity.getExternalFilesDir(DIRECTORY_DOWNLOADS);
        return new File(filedir, "lottoagent.apk");
    }
}
