package com.yarolegovich.discretescrollview;

/** Stand-in for the unavailable discrete-scrollview library (com.yarolegovich): the one orientation the app uses. */
public enum Orientation {
    HORIZONTAL
}
