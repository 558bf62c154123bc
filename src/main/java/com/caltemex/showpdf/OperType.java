/*
 * Six distinct int constants, 0 through 5, one per named operation kind.
 */
package com.caltemex.showpdf;

class OperType
{
	public static final int NONE = 0;
	public static final int DRAG = 1;
	public static final int ZOOM = 2;
	public static final int ERASER = 3;
	public static final int WRITE = 4;
	public static final int SEAL = 5;

}
