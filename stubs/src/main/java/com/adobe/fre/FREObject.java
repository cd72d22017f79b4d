/*
 * Stand-in for the AIR runtime: one ActionScript value. Reading it as another type throws, as the
 * runtime does.
 */
package com.adobe.fre;

public class FREObject {
    private final Object value;

    private FREObject(Object value) {
        this.value = value;
    }

    public static FREObject newObject(String value) {
        return new FREObject(value);
    }

    public static FREObject newObject(int value) {
        return new FREObject(value);
    }

    public static FREObject newObject(double value) {
        return new FREObject(value);
    }

    public static FREObject newObject(boolean value) {
        return new FREObject(value);
    }

    /**
     * A mismatched read throws ClassCastException here, not the runtime's
     * FRETypeMismatchException.
     */
    public String getAsString() {
        return (String) value;
    }

    public int getAsInt() {
        return (Integer) value;
    }

    public double getAsDouble() {
        return (Double) value;
    }

    public boolean getAsBool() {
        return (Boolean) value;
    }
}
