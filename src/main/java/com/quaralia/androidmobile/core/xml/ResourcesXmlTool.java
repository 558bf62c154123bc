/*
 * Resolves skin settings by reading compiled XML resources with Android's pull parser. readSkinXML
 * scans a skin list for the <skin> element whose name matches and returns its value resource id.
 * readSkinConfigure parses the XML that id points to, collecting activity-theme and Self-Drawable
 * entries into a name-to-resource-id map. getSkinInfo turns every <skin> element of a list into a
 * SkinInfo. Each method opens its own parser and closes it in finally; on a parse error the scan
 * stops and whatever was gathered so far is returned.
 */
package com.quaralia.androidmobile.core.xml;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class ResourcesXmlTool
{
	private final static String TAG = "ResourcesXmlTool";

	private ResourcesXmlTool()
	{

	}

	/**
	 * 读取皮肤xml
	 * 
	 * @param con
	 * @param skinR
	 * @param skinName
	 * @param defaultSkinId
	 */
	public static int readSkinXML(Context con, int skinR, String skinName,
			int defaultSkinId)
	{
		XmlResourceParser xrp = null;
		// Starting from the default means a list with no matching skin, or a parse failure,
		// returns defaultSkinId.
		int skinId = defaultSkinId;
		try
		{
			// 使用Android提供的pull解析器来解析xml文件
			xrp = con.getResources().getXml(skinR);
			// Steps through the events one at a time; only START_TAG events are inspected, and
			// text and end tags are skipped by next().
			while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT)
			{
				if (xrp.getEventType() == XmlResourceParser.START_TAG)
				{
					if (xrp.getName().equals("skin"))
					{
						String name = xrp.getAttributeValue(null, "name");
						if (name.equals(skinName))
						{
							// The value is read as a resource reference, so <skin name="blue"
							// value="@xml/blue"/> with skinName "blue" returns the id of
							// @xml/blue; if the attribute is absent the result is 0, not the
							// default.
							skinId = xrp.getAttributeResourceValue(null, "value", 0);
							return skinId;
						}
					}
				}
				xrp.next();
			}
		}
		catch (XmlPullParserException xppe)
		{
			xppe.toString();
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
		finally
		{
			// Runs after the early return as well, so the parser is closed on every exit path.
			if (xrp != null)
			{
				xrp.close();
			}
		}
		return skinId;
	}

	/**
	 * 读取style与selfdr 配置
	 * 
	 * @param skinname
	 * @param R
	 * @param defaultSkinId
	 * 
	 * @return
	 */
	public static Map<String, Integer> readSkinConfigure(Context con,
			String skinname, int R, int defaultSkinId)
	{
		Map<String, Integer> map = new HashMap<String, Integer>();
		// The first lookup picks which XML to read; when no skin matches, the default id is parsed
		// here instead.
		int skinId = readSkinXML(con, R, skinname, defaultSkinId);
		Log.d(TAG, "xmlResId" + skinId);
		XmlResourceParser xrp = null;
		try
		{
			// 使用Android提供的pull解析器来解析xml文件
			xrp = con.getResources().getXml(skinId);
			while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT)
			{
				if (xrp.getEventType() == XmlResourceParser.START_TAG)
				{
					String tagName = xrp.getName();
					if (tagName.equals("activity-theme"))
					{
						String actiName = xrp.getAttributeValue(null, "name");
						int styleId = xrp.getAttributeResourceValue(null, "value", 0);
						// Both tag kinds share one map, so a Self-Drawable with the same name as
						// an earlier activity-theme replaces its id; the later element in the
						// document wins.
						map.put(actiName, styleId);
					}
					else if (tagName.equals("Self-Drawable"))
					{
						String actiName = xrp.getAttributeValue(null, "name");
						int drawId = xrp.getAttributeResourceValue(null, "value", 0);
						map.put(actiName, drawId);
					}
				}
				xrp.next();
			}
		}
		catch (XmlPullParserException xppe)
		{
			xppe.toString();
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
		finally
		{
			if (xrp != null)
			{
				xrp.close();
			}
		}
		return map;
	}
	
	/**
	 * 获取皮肤相关信息
	 * @param con
	 * @param rId
	 * @param defaltSkinname
	 * @return
	 */
	public static List<SkinInfo> getSkinInfo(Context con,int rId,int defaltSkinname)
	{
		List<SkinInfo> results = new ArrayList<SkinInfo>();
		XmlResourceParser xrp = null;
		try
		{
			// 使用Android提供的pull解析器来解析xml文件
			xrp = con.getResources().getXml(rId);
			while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT)
			{
				if (xrp.getEventType() == XmlResourceParser.START_TAG)
				{
					if (xrp.getName().equals("skin"))
					{
						SkinInfo info = new SkinInfo();
						String name = xrp.getAttributeValue(null, "name");
						// A missing skinName falls back to defaltSkinname and a missing background
						// to 0, while a missing textColor yields 0 and replaces SkinInfo's black
						// default.
						int skinName = xrp.getAttributeResourceValue(null, "skinName",defaltSkinname);
						int bgDrawable = xrp.getAttributeResourceValue(null, "background", 0);
						int textColor = xrp.getAttributeIntValue(null, "textColor", 0);
						boolean isDefalt = xrp.getAttributeBooleanValue(null, "default", false);
						info.name = name;
						info.skinName = skinName;
						info.bgDrawable = bgDrawable;
						info.textColor = textColor;
						info.isDefault = isDefalt;
						// Entries are appended in document order, one per <skin> element.
						results.add(info);
					}
				}
				xrp.next();
			}
		}
		catch (XmlPullParserException xppe)
		{
			xppe.toString();
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
		finally
		{
			if (xrp != null)
			{
				xrp.close();
			}
		}
		return results;
	}
}
