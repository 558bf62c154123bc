/*
 * Returns a new pull parser from a new factory on every call, so callers never share parser state
 * across threads.
 */
package com.quaralia.androidmobile.core.xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 获取pull解析器（每次新建，供多个线程同时使用）
 */
public class XMLManager {

	public static XmlPullParser getInstance() throws XmlPullParserException {
		return XmlPullParserFactory.newInstance().newPullParser();
	}
}
