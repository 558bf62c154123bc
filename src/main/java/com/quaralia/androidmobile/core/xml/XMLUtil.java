/*
 * Maps XML to objects by reflection. Each element child of the root becomes a new instance of the
 * model class, and each element child of that record sets the declared field of the same name to
 * its text. Any exception ends parsing and returns the records built so far.
 */
package com.quaralia.androidmobile.core.xml;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * XML解析成实体列表：根节点下的每个子节点为一条记录，记录的子节点名对应实体的字段名
 */
public class XMLUtil {

	/**
	 * DOM解析xml为实体列表
	 * 
	 * @param xml
	 * @param modelClass 实体类（字段均为public String）
	 * @return 解析失败返回空列表
	 */
	public static <T> ArrayList<T> DomAnalysis(String xml, Class<T> modelClass) {
		ArrayList<T> list = new ArrayList<T>();
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Element root = builder.parse(new InputSource(new StringReader(xml))).getDocumentElement();
			NodeList records = root.getChildNodes();
			for (int i = 0; i < records.getLength(); i++) {
				Node record = records.item(i);
				if (record.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				// The model class needs an accessible no-argument constructor.
				T model = modelClass.newInstance();
				NodeList atts = record.getChildNodes();
				for (int j = 0; j < atts.getLength(); j++) {
					Node att = atts.item(j);
					if (att.getNodeType() != Node.ELEMENT_NODE) {
						continue;
					}
					Field field;
					try {
						// Only fields declared in the model class itself are matched. Inherited
						// fields and unknown tags are skipped.
						field = modelClass.getDeclaredField(att.getNodeName());
					} catch (NoSuchFieldException e) {
						continue;
					}
					// Static and final fields are left alone even when a tag matches.
					if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
						continue;
					}
					field.setAccessible(true);
					// The value is always a String, so a field of any other type raises an
					// exception that ends parsing.
					field.set(model, att.getTextContent());
				}
				list.add(model);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 同DomAnalysis，用于WS返回的列表节点（如getXMLAttOut取出的&lt;MailList&gt;...&lt;/MailList&gt;）
	 * 
	 * @param xml
	 * @param modelClass
	 * @return
	 */
	public static <T> ArrayList<T> DomAnalysisCommon(String xml, Class<T> modelClass) {
		// Behaves exactly like DomAnalysis, so the list element passed in must be the root.
		return DomAnalysis(xml, modelClass);
	}
}
