/*
 * Declares an empty public class that holds no fields or methods.
 */
package com.quaralia.androidmobile.core.superview;

public class IEpointActivityAction {

}
