package com.bradero.annotation.shape;

/**
 * What a stroke in shape mode draws.
 */
public enum ShapeType {
    BRUSH,
    OVAL,
    RECTANGLE,
    LINE,
    ARROW
}
