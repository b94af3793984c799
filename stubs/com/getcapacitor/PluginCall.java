// Stand-in for Capacitor's Android bridge: a page's call, kept with its outcome.
package com.getcapacitor;

public class PluginCall {
    private final JSObject data;
    public JSObject resolved;
    public String errorMessage, errorCode;

    public PluginCall(JSObject data) {
        this.data = data;
    }

    public String getString(String name) {
        // A non-string value comes back as its text here, where Capacitor gives null.
        return data.has(name) ? data.optString(name) : null;
    }

    public Integer getInt(String name) {
        Object value = data.opt(name);
        return value instanceof Number ? ((Number) value).intValue() : null;
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public void resolve(JSObject result) {
        resolved = result;
    }

    public void reject(String message) {
        reject(message, null);
    }

    public void reject(String message, String code) {
        errorMessage = message;
        errorCode = code;
    }
}
