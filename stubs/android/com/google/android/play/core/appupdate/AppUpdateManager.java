// Stand-in for com.google.android.play.core.appupdate.AppUpdateManager (Play Core in-app update,
// which needs the Play Store app): an app store that answers that no update is available, unless a
// test sets another answer below.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateManager {
    /** Set by tests only: the availability the store answers (null: no update); no update type is allowed. */
    public static Integer availability;
    /** Set by tests only: the store cannot be asked, and the query fails with this. */
    public static Exception failure;

    AppUpdateManager() {
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        if (failure != null) {
            return Tasks.forException(failure);
        }
        return Tasks.forResult(new AppUpdateInfo(availability != null ? availability : UpdateAvailability.UPDATE_NOT_AVAILABLE));
    }

    /** Starts nothing and returns false: the stand-in store has nothing to install. */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        return false;
    }
}
