package com.welratec.btrackdriver.extra;

import android.content.Context;

/**
 * Applies the stored "userLanguage" (English when none is stored) to a base context, through
 * LocalHelper.
 */
public class LocaleManager {

    public static Context setLocale(Context context) {
        String language = new SessionHelper(context).getString(SessionConstant.USER_LANGUAGE, Constants.ENGLISH_CODE);
        new LocalHelper().setLocal(context, language);
        return context;
    }
}
