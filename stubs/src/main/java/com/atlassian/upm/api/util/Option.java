package com.atlassian.upm.api.util;

/** Host stand-in: Atlassian UPM option, with only the members the plug-in calls. */
public final class Option<T> {
    private final T value;

    private Option(T value) {
        this.value = value;
    }

    public static <T> Option<T> none() {
        return new Option<>(null);
    }

    public boolean isDefined() {
        return value != null;
    }

    public T get() {
        if (value == null) {
            throw new IllegalStateException("none");
        }
        return value;
    }
}
