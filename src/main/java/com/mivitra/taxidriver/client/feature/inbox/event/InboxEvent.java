package com.mivitra.taxidriver.client.feature.inbox.event;

/**
 * The unread inbox count changed.
 */
public class InboxEvent {
}
