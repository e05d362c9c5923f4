package com.atlassian.event.api;

/** Host stand-in: Atlassian event publisher, with only the members the plug-in calls. */
public interface EventPublisher {
    void publish(Object event);

    void register(Object listener);

    void unregister(Object listener);
}
