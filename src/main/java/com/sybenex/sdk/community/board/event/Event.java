/*
 * Carries a named event and its parameters: EventBuilder gathers them, and build makes an Event
 * that is read only through is, getParam and toString.
 */
package com.sybenex.sdk.community.board.event;

import java.util.HashMap;
import java.util.Map;

/**
 * An event of the board's SimpleEvent bus: a name (a string, or an enum constant's name) and its
 * parameters.
 */
public class Event {
    private final String name;
    private final Map<String, Object> params;

    private Event(String name, Map<String, Object> params) {
        this.name = name;
        this.params = params;
    }

    /**
     * Matches by the exact, case-sensitive name.
     */
    public boolean is(String name) {
        return this.name.equals(name);
    }

    /**
     * An enum constant matches by name() alone, so an event built from the string "REFRESH"
     * matches a constant REFRESH of any enum type.
     */
    public boolean is(Enum<?> name) {
        return is(name.name());
    }

    public Object getParam(String key) {
        return params.get(key);
    }

    @Override
    public String toString() {
        // Prints the name followed by the map, for example "refresh{id=3}".
        return name + params;
    }

    public static class EventBuilder {
        private final String name;
        private final Map<String, Object> params = new HashMap<>();

        private EventBuilder(String name) {
            this.name = name;
        }

        public static EventBuilder with(String name) {
            return new EventBuilder(name);
        }

        public static EventBuilder with(Enum<?> name) {
            return new EventBuilder(name.name());
        }

        public EventBuilder addParam(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public Event build() {
            // Copies the parameters, so later addParam calls on this builder do not change events
            // already built.
            return new Event(name, new HashMap<>(params));
        }
    }
}
