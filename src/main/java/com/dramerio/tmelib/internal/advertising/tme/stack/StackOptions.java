package com.dramerio.tmelib.internal.advertising.tme.stack;

/**
 * Options of FlippableStackView: the axis along which the stacked pages peek out, and where the
 * pages are anchored along it when they shrink. The stack has one of each.
 */
public class StackOptions {
    public enum Orientation {
        VERTICAL,
    }

    public enum Gravity {
        CENTER,
    }
}
