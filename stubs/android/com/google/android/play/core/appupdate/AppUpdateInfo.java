// Stand-in for com.google.android.play.core.appupdate.AppUpdateInfo (Play Core in-app update, which
// needs the Play Store app). The stand-in store allows no update type.
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    private final int availability;

    AppUpdateInfo(int availability) {
        this.availability = availability;
    }

    public int updateAvailability() {
        return availability;
    }

    /** No update type is allowed: the stand-in store installs nothing. */
    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return false;
    }
}
