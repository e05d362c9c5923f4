package com.evbevia.retrospective.model;

import com.evbevia.retrospective.service.EventName;

import java.time.Instant;

/**
 * A message kept for a user until it can be delivered, with the time it was left.
 */
public class PendingMessage {

    private Object data;
    private EventName eventName;
    private Instant timestamp;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public EventName getEventName() {
        return eventName;
    }

    public void setEventName(EventName eventName) {
        this.eventName = eventName;
    }

    public Instant getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Instant timestamp) {
        this.timestamp = timestamp;
    }
}
