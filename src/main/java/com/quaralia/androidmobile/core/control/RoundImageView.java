package com.quaralia.androidmobile.core.control;

/**
 * Declares an empty class with no fields, methods or behaviour.
 */
public class RoundImageView {
}
