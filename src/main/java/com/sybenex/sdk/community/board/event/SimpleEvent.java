/*
 * Process-wide event bus that keeps subscribers in a queue; each sendEvent call hands the event to
 * each of them in the order they were added. Every public method locks the single instance, so
 * registration changes never interleave with a delivery in progress.
 */
package com.sybenex.sdk.community.board.event;

import com.sybenex.sdk.community.utils.CLog;

import java.util.concurrent.ConcurrentLinkedQueue;

public class SimpleEvent {
    private static final String TAG = SimpleEvent.class.getSimpleName();
    private ConcurrentLinkedQueue<SimpleEventSubscriber> subscribers = new ConcurrentLinkedQueue<>();

    private SimpleEvent() {
    }

    public static SimpleEvent get() {
        return SingleTonHolder.instance;
    }

    /**
     * The holder class is loaded on the first get() call, and class initialization makes that lazy
     * creation happen exactly once.
     */
    private static class SingleTonHolder {
        private static final SimpleEvent instance = new SimpleEvent();
    }

    public synchronized void add(SimpleEventSubscriber subscriber) {
        try {
            // The queue accepts duplicates, so a subscriber added twice gets each event twice, and
            // one remove drops only one copy.
            subscribers.add(subscriber);
        } catch (Exception ignored) {
        }
    }

    public synchronized void remove(SimpleEventSubscriber subscriber) {
        try {
            subscribers.remove(subscriber);
        } catch (Exception ignored) {
        }
    }

    public synchronized void removeAll() {
        try {
            subscribers.removeAll(subscribers);
        } catch (Exception ignored) {
        }
    }

    /**
     * The lock is held while subscribers run, so add or remove from another thread waits; an
     * exception in one subscriber is logged and the rest still receive the event.
     */
    public synchronized void sendEvent(Event event) {
        try {
            if (!event.is("AutoScroll")) {
                CLog.d(TAG, "sendEvent name: " + event.toString());
            }

            for (SimpleEventSubscriber subscriber : subscribers) {
                try {
                    subscriber.onSubscribed(event);
                } catch (Exception e) {
                    CLog.d(TAG, "sendEvent subscriber failed: " + event.toString() + " " + e);
                }
            }
        } catch (Exception ignored) {
        }
    }
}
