package com.welratec.btrackdriver.extra;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies a language to a context's resources and to the default locale. LocaleManager uses the
 * same logic for the stored language.
 */
public class LocalHelper {

    /**
     * The configuration is updated in place, so views inflated from this context afterwards use
     * the language. A null or empty code applies English.
     */
    @SuppressWarnings("deprecation")
    public void setLocal(Context context, String code) {
        if (code == null || code.isEmpty()) {
            code = Constants.ENGLISH_CODE;
        }
        Locale locale = new Locale(code);
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
