/*
 * Downloads an update APK on a background thread and, on success, asks the user to install it.
 * init must be called before execute, so the activity and message are set. doInBackground writes
 * to a ".part" file and renames it onto the APK path only after the whole copy, so a broken
 * download never sits under the final name. onPostExecute runs on the main thread and shows a
 * dialog whose OK button calls startRefreshActivity.
 */
package com.ixmeren.agent;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class RefreshAppATask extends AsyncTask<String, Void, Boolean> {
    MainActivity mainActivity;
    String updateMessage;

    public void init(MainActivity mainActivity, String updateMessage) {
        this.mainActivity = mainActivity;
        this.updateMessage = updateMessage;
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        File file = RefreshApp.getRefreshApkFile(mainActivity);
        File part = new File(file.getPath() + ".part");
        // Only urls[0] is used; for HTTP an error status such as 404 makes getInputStream throw,
        // which ends in the catch.
        try (InputStream in = new URL(urls[0]).openConnection().getInputStream()) {
            Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // A failed rename returns false, so no dialog is shown.
            return part.renameTo(file);
        } catch (Exception e) {
            Log.d("MYLOG", "download failed: " + e);
            // Removes partial data so the download folder is left empty after a failure.
            part.delete();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean downloaded) {
        // On false nothing is shown; the user gets no notice of the failure.
        if (downloaded) {
            new AlertDialog.Builder(mainActivity)
                    .setMessage(updateMessage)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mainActivity.startRefreshActivity();
                        }
                    })
                    .show();
        }
    }
}
