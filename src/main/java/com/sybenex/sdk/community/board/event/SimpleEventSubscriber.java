package com.sybenex.sdk.community.board.event;

/**
 * Hears every Event sent through SimpleEvent while it is added there.
 */
public interface SimpleEventSubscriber {
    void onSubscribed(Event event);
}
