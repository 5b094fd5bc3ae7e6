package com.mivitra.mapprovider.api;

/**
 * Repeats a failed map request by another route (MapProvider's server fallback).
 */
public interface QUpImpl {
    void onReCall();
}
