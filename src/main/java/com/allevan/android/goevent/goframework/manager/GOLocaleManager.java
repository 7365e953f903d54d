/*
 * Keeps one app-wide language choice as an index into the build-configured language codes, saved
 * in the "goevent" shared preferences under the key from GOUtils.getLanguage(). The constructor
 * restores the saved index, or falls back to the OS language or index 0 and saves that, then
 * builds the matching Locale. setPreferedLanguage stores a new index, makes its Locale the process
 * default, resets the database, reinitialises the application's managers and GCM, and reports the
 * change to metrics.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.allevan.android.goevent.BuildConfig;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.root.GoeventApplication;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class GOLocaleManager implements GOManager{
    private static int defaultLanguage = 0;
    Context context;
    private List<String> languageCodes;
    private String[] languageStringCodes;
    private int language;
    private Locale locale;
    static private GOLocaleManager instance;

    public static GOLocaleManager from(Context context) {
        if (instance == null) {
            instance = new GOLocaleManager(context);
        }
        return instance;
    }

    private GOLocaleManager(Context context) {
        this.context = context.getApplicationContext();
        languageCodes = Arrays.asList(BuildConfig.LANGUAGE_CODE);

        language = this.context.getSharedPreferences("goevent", Context.MODE_PRIVATE).getInt(GOUtils.getLanguage(), -1);

        // A missing preference reads as -1. For example, an OS language of "fr" that is not among
        // the codes makes indexOf return -1, so index 0 is used.
        if (language < 0 || language >= languageCodes.size()) {
            // Try to change the language to current OS locale
            language = languageCodes.indexOf(Locale.getDefault().getLanguage());

            if (language < 0) {
                language = defaultLanguage;
            }

            this.context.getSharedPreferences("goevent", Context.MODE_PRIVATE).edit().putInt(GOUtils.getLanguage(),
                    language).commit();
        }
        languageStringCodes = TextUtils.split("eng", ",");
        // The string codes come from the fixed text "eng", which splits into one entry, so this
        // passes only when exactly one language code is configured.
        if (languageCodes.size() != languageStringCodes.length) {
            throw new IllegalArgumentException(
                    "LANGUAGES NUMBER : YOUR GOEVENT.PROPERTIES AND CONFIG_ANDROID.JAVA DOES NOT MATCH");
        }

        locale = new Locale(languageCodes.get(language));
    }

    /**
     * Save the chosen language to shared preferences, apply its locale and reload the app data
     * @param language
     */
    public void setPreferedLanguage(int language) {
        // The index must be below getLangSize(): it is stored and saved before languageCodes.get
        // checks it.
        this.language = language;
        context.getSharedPreferences("goevent", Context.MODE_PRIVATE).edit().putInt(GOUtils.getLanguage(),this.language).commit();

        locale = new Locale(languageCodes.get(this.language));
        Locale.setDefault(locale);

        // The cast requires the application context to be a GoeventApplication.
        GOSQLiteProvider.getInstance(context).resetDatabase();
        ((GoeventApplication) context).flushManagers();
        ((GoeventApplication) context).initGCM();

        Bundle params = new Bundle();
        params.putString("user_language", getLanguageStringCode());
        GOMetricsManager.from(context).setUserProperties(params);
        GOMetricsManager.from(context).sendEvent("user_settings_language", "change", getLanguageStringCode(), null);
        GOMetricsManager.from(context).restartSession();
    }

    public void setPreferedLanguageToOSLocale(){
        int language = languageCodes.indexOf(Locale.getDefault().getLanguage());
        // Nothing changes when the OS language is not among the configured codes.
        if(language >=0){
            setPreferedLanguage(language);
        }
    }

    public int getLanguage() {
        return language;
    }

    public String getLanguageStringCode(){
        return languageStringCodes[language];
    }

    public Locale getLocale() {
        return locale;
    }

    public int getLangSize() {
        return languageCodes.size();
    }

    /**
     * Flushing keeps the chosen language and locale.
     */
    @Override
    public void flush(Context context) {

    }
}
