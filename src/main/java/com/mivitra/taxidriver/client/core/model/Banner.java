package com.mivitra.taxidriver.client.core.model;

/**
 * An ad banner: image url, the tap action ("Link to website", "Make a call", "Send an email") and
 * its target (url, phone or address).
 */
public class Banner {

    private String url;
    private String action;
    private String txtAction;

    public String getUrl() {
        return url;
    }

    public String getAction() {
        return action;
    }

    public String getTxtAction() {
        return txtAction;
    }
}
