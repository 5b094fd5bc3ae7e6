package com.mivitra.mapprovider.model;

/**
 * What every map-provider answer carries: the service's status ("OK" on success).
 */
public class MapProviderResponse {

    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
