/*
 * Immutable pair of an int type and a String message, set once in the constructor and read through
 * getters; toString prints both fields.
 */
package com.zalbedor.inliuzhou.Utils;

/**
 * EventBus payload. WXEntryActivity posts type 1 with the WeChat auth code as the message;
 * LoginActivity's @Subscribe method reads both.
 */
public class EventMessage {
    private int type;
    private String message;

    public EventMessage(int type, String message) {
        this.type = type;
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "EventMessage{type=" + type + ", message=" + message + "}";
    }
}
