// Stands in for the device-cloud SDK: a named property of a device with its current value.
package com.mitenia.aylasdk;

import com.android.volley.Response;
import com.mitenia.aylasdk.change.PropertyChange;
import com.mitenia.aylasdk.error.ErrorListener;
import com.mitenia.aylasdk.error.InvalidArgumentError;
import com.mitenia.aylasdk.error.ServerError;

import java.util.Map;

public class AylaProperty {
    private final AylaDevice _owner;
    private final String _name;
    private final String _baseType;
    private final String _direction;
    private Object _value;

    AylaProperty(AylaDevice owner, String name, String baseType, String direction) {
        _owner = owner;
        _name = name;
        _baseType = baseType;
        _direction = direction;
    }

    public String getName() {
        return _name;
    }

    public String getDisplayName() {
        return _name;
    }

    /** "boolean", "integer", "string" or "decimal". */
    public String getBaseType() {
        return _baseType;
    }

    /** "input" (the app may set it) or "output" (only the device reports it). */
    public String getDirection() {
        return _direction;
    }

    /** Integer for boolean and integer properties, String for string ones, Double for decimal ones; null if never set. */
    public Object getValue() {
        return _value;
    }

    /**
     * Sends a new value to the device: the property takes it, the listener gets the datapoint and
     * the device's change listeners get a PropertyChange. The value may be a number, a boolean or
     * text of the property's base type. Metadata is accepted and not kept.
     */
    public void createDatapoint(Object value, Map<String, String> metadata,
                                Response.Listener<AylaDatapoint> listener, ErrorListener errorListener) {
        if (!"input".equals(_direction)) {
            CloudStore.fail(errorListener, new InvalidArgumentError("Property " + _name + " is read only"));
            return;
        }
        AylaShare grant = _owner.getGrant();
        if (grant != null && AylaShare.ShareAccessLevel.READ.stringValue().equals(grant.getOperation())) {
            CloudStore.fail(errorListener, new ServerError(403, "{\"error\":\"Read-only access to this device\"}"));
            return;
        }
        if (_owner.getConnectionStatus() != AylaDevice.ConnectionStatus.Online) {
            CloudStore.fail(errorListener, new ServerError(404, "{\"error\":\"Device is offline\"}"));
            return;
        }
        Object converted;
        try {
            converted = convert(value);
        } catch (IllegalArgumentException e) {
            CloudStore.fail(errorListener, new InvalidArgumentError(e.getMessage()));
            return;
        }
        AylaDatapoint datapoint = set(converted);
        CloudStore.respond(listener, datapoint);
        DeviceBehaviour.afterDatapoint(_owner, this);
    }

    /** Sets the value as the device reports it and tells the device's listeners. */
    AylaDatapoint set(Object value) {
        AylaDatapoint datapoint;
        synchronized (CloudStore.get()) {
            store(value);
            datapoint = new AylaDatapoint(value);
        }
        _owner.notifyChange(new PropertyChange(_name));
        return datapoint;
    }

    void store(Object value) {
        _value = value;
    }

    /** The value in this property's type; IllegalArgumentException if it does not fit. */
    Object convert(Object value) {
        if (value == null) {
            throw new IllegalArgumentException("A value is required for " + _name);
        }
        try {
            switch (_baseType) {
                case "boolean":
                    if (value instanceof Boolean) {
                        return ((Boolean) value) ? 1 : 0;
                    }
                    String s = value.toString().trim();
                    if ("true".equalsIgnoreCase(s)) {
                        return 1;
                    }
                    if ("false".equalsIgnoreCase(s)) {
                        return 0;
                    }
                    int b = value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(s);
                    if (b != 0 && b != 1) {
                        throw new IllegalArgumentException(_name + " takes 0 or 1, not " + value);
                    }
                    return b;
                case "integer":
                    return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
                case "decimal":
                    return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString().trim());
                default:
                    return value.toString();
            }
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(_name + " (" + _baseType + ") cannot take " + value);
        }
    }

    @Override
    public String toString() {
        return "AylaProperty " + _name + "=" + _value;
    }
}
