/*
 * Pairs a language code with a display name for language selection. setLanguages builds the full
 * list each time from string resources, so the names appear in the language of the Context passed
 * in, while the codes stay fixed.
 */
package com.welratec.btrackdriver.model;

import android.content.Context;

import com.welratec.btrackdriver.R;

import java.util.ArrayList;

public class LanguageItem {
    /**
     * Locale code stored in the session or passed to a Locale, such as "en" or "fil".
     */
    private String languageId;
    private String languageName;

    public LanguageItem(String languageId, String languageName) {
        this.languageId = languageId;
        this.languageName = languageName;
    }

    /**
     * Returns a new list of 27 entries on each call, in the fixed order shown. Code that picks an
     * entry by position depends on this order, so inserting a language shifts every later index.
     */
    public static ArrayList<LanguageItem> setLanguages(Context context) {
        ArrayList<LanguageItem> data = new ArrayList<>();
        // The order is alphabetical by code up to "th"; after that, zh, tr, vi, ms, fil, si, hu
        // and sr follow in the order added.
        data.add(new LanguageItem("ar", context.getResources().getString(R.string.arabic)));
        data.add(new LanguageItem("en", context.getResources().getString(R.string.english)));
        data.add(new LanguageItem("de", context.getResources().getString(R.string.german)));
        data.add(new LanguageItem("es", context.getResources().getString(R.string.spanish)));
        data.add(new LanguageItem("fa", context.getResources().getString(R.string.persian)));
        data.add(new LanguageItem("fr", context.getResources().getString(R.string.french)));
        data.add(new LanguageItem("gu", context.getResources().getString(R.string.gujarati)));
        data.add(new LanguageItem("hi", context.getResources().getString(R.string.hindi)));
        data.add(new LanguageItem("it", context.getResources().getString(R.string.italian)));
        // "iw" is the older ISO code for Hebrew, the one java.util.Locale has long reported in
        // place of "he".
        data.add(new LanguageItem("iw", context.getResources().getString(R.string.hebrew)));
        data.add(new LanguageItem("ja", context.getResources().getString(R.string.japanese)));
        data.add(new LanguageItem("ko", context.getResources().getString(R.string.korean)));
        data.add(new LanguageItem("mn", context.getResources().getString(R.string.mongolian)));
        data.add(new LanguageItem("my", context.getResources().getString(R.string.bermese_myanmar)));
        data.add(new LanguageItem("ne", context.getResources().getString(R.string.nepali)));
        data.add(new LanguageItem("pt", context.getResources().getString(R.string.portuguese)));
        data.add(new LanguageItem("ru", context.getResources().getString(R.string.russian)));
        data.add(new LanguageItem("sq", context.getResources().getString(R.string.albanian)));
        data.add(new LanguageItem("th", context.getResources().getString(R.string.thai)));
        data.add(new LanguageItem("zh", context.getResources().getString(R.string.chinese)));
        data.add(new LanguageItem("tr", context.getResources().getString(R.string.turkish)));
        data.add(new LanguageItem("vi", context.getResources().getString(R.string.vietnamese)));
        data.add(new LanguageItem("ms", context.getResources().getString(R.string.malay)));
        // "fil" is a three-letter ISO 639-2 code, so code that expects two letters will not match
        // it.
        data.add(new LanguageItem("fil", context.getResources().getString(R.string.filipino)));
        data.add(new LanguageItem("si", context.getResources().getString(R.string.sinhala)));
        data.add(new LanguageItem("hu", context.getResources().getString(R.string.hungarian)));
        data.add(new LanguageItem("sr", context.getResources().getString(R.string.serbian)));
        return data;
    }

    public String getLanguageId() {
        return languageId;
    }

    public void setLanguageId(String languageId) {
        this.languageId = languageId;
    }

    public String getLanguageName() {
        return languageName;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }
}
