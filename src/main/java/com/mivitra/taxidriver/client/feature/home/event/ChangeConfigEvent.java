package com.mivitra.taxidriver.client.feature.home.event;

/**
 * The fleet's driver settings changed; screens reload them.
 */
public class ChangeConfigEvent {
}
