/*
 * Serializable holder of a company name, set once by the constructor and never changed afterwards.
 */
package com.mivitra.taxidriver.client.core.model.user;

import java.io.Serializable;

public class CompanyInfo implements Serializable {

    private String name;

    public CompanyInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
