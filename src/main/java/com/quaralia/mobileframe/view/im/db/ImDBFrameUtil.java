/*
 * Declares an empty public class with no fields or methods.
 */
package com.quaralia.mobileframe.view.im.db;

public class ImDBFrameUtil {

}
