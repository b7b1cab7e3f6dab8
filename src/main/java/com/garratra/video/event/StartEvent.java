/*
 * An immutable message holding a time and a label. Its fields are private and have no getters, so
 * only toString reads them, and a receiver can act only on the event arriving.
 */
package com.garratra.video.event;

/**
 * Posted on EventBus when attribution has an answer, so TMActivity opens the web app at once.
 */
public class StartEvent {
    private final long time;
    private final String label;

    public StartEvent(long time, String label) {
        this.time = time;
        this.label = label;
    }

    @Override
    public String toString() {
        return "StartEvent{time=" + time + ", label=" + label + "}";
    }
}
