// Stand-in for React Native's Promise: settles the JavaScript promise of a module call; records how it settled.
package com.facebook.react.bridge;

public class Promise {
    private boolean settled;
    private boolean resolved;
    private Object value;
    private String code;
    private String message;

    public void resolve(Object value) {
        settle(true, value, null, null);
    }

    public void reject(String code, String message) {
        settle(false, null, code, message);
    }

    public void reject(String code, Throwable throwable) {
        settle(false, null, code, throwable.getMessage());
    }

    private void settle(boolean resolved, Object value, String code, String message) {
        // A second resolve or reject throws here, unlike React Native's PromiseImpl, which ignores
        // every call after the first.
        if (settled) {
            throw new IllegalStateException("Promise already settled: " + this);
        }
        this.settled = true;
        this.resolved = resolved;
        this.value = value;
        this.code = code;
        this.message = message;
    }

    public boolean isResolved() {
        return resolved;
    }

    public Object getValue() {
        return value;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        if (!settled) return "pending";
        return resolved ? "resolved(" + value + ")" : "rejected(" + code + ", " + message + ")";
    }
}
