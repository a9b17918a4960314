package com.welratec.btrackdriver.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * The app's device administrator. Splash and Otp ask the user to activate it; the policies it
 * uses are listed in res/xml/device_admin.xml.
 */
public class DeviceAdmin extends DeviceAdminReceiver {
}
