/*
 * Empty class in the common package; it declares no members.
 */
package com.quaralia.androidmobile.v5.common;

public class EpointDialogUtils
{

}
