/*
 * Backup agent that registers the "com.beldalor.yttv" shared preferences file with Android backup
 * under the key "remaining".
 */
package com.beldalor.yttv;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class YTTVBackupAgent extends BackupAgentHelper {

    @Override
    public void onCreate() {
        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this,
                "com.beldalor.yttv");
        addHelper("remaining", helper);
    }
}
