/*
 * Public-field holder for one skin entry, filled by ResourcesXmlTool.getSkinInfo.
 */
package com.quaralia.androidmobile.core.xml;

import android.graphics.Color;

public class SkinInfo
{
	public String name="";
	public int skinName = 0;
	public int bgDrawable = 0;
	public int textColor = Color.BLACK;
	public boolean isDefault = false;
}
