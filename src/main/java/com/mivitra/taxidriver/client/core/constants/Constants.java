package com.mivitra.taxidriver.client.core.constants;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class Constants {

    /**
     * The locale amounts and texts are shown in: the device's when it is an English one, the
     * language the app is written in, else US English.
     */
    public static Locale getSupportLocale() {
        return getSupportLocale(Locale.getDefault());
    }

    public static Locale getSupportLocale(Context context) {
        return getSupportLocale(context.getResources().getConfiguration().locale);
    }

    private static Locale getSupportLocale(Locale locale) {
        return "en".equals(locale.getLanguage()) ? locale : Locale.US;
    }

    /**
     * The names of all countries, sorted, for the card's billing country.
     */
    public static List<String> getCountries() {
        List<String> countries = new ArrayList<>();
        for (String iso : Locale.getISOCountries()) {
            countries.add(new Locale("", iso).getDisplayCountry(Locale.US));
        }
        Collections.sort(countries);
        return countries;
    }
}
