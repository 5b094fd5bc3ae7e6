package com.mivitra.taxidriver.client.core.model;

import android.content.res.Resources;

import com.mivitra.taxidriver.R;

import java.util.Locale;

/**
 * A country of the sign-in picker, read from a line "Name,ISO,code" of countries.dat with an
 * optional fourth field, the priority among countries sharing a code (0 first).
 */
public class Country {

    private String name;
    private String countryISO;
    private int countryCode;
    private int priority;
    private int num;

    public Country(String line, int num) {
        String[] data = line.split(",");
        this.name = data[0];
        this.countryISO = data[1];
        this.countryCode = Integer.parseInt(data[2].trim());
        if (data.length > 3) {
            this.priority = Integer.parseInt(data[3].trim());
        }
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public String getCountryISO() {
        return countryISO;
    }

    public int getCountryCode() {
        return countryCode;
    }

    public String getCountryCodeStr() {
        return "+" + countryCode;
    }

    public int getPriority() {
        return priority;
    }

    public int getNum() {
        return num;
    }

    /**
     * The flag drawable "flag_" + lower-case ISO code, or the plain flag when the app has none.
     */
    public int getResId(Resources resources) {
        int id = resources.getIdentifier("flag_" + countryISO.toLowerCase(Locale.US), "drawable", "com.mivitra.taxidriver");
        return id != 0 ? id : R.drawable.flag;
    }
}
