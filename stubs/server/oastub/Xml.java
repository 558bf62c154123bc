/*
 * Replacement for the OA business web service and the mobile manager: building the business XML
 * (EpointDataBody envelope of webservice.md §1.4, compact, never self-closing elements) and small helpers
 * shared by the modules (dates, GUIDs, password hash, generated image bytes).
 */
package oastub;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import javax.imageio.ImageIO;

public final class Xml {

	/** list dates of mail, to-do and web info */
	public static final String LIST_DATE = "yyyy/MM/dd H:mm:ss";
	/** schedule dates */
	public static final String SCHEDULE_DATE = "yyyy-MM-dd HH:mm";

	private Xml() {
	}

	/** success envelope; userArea = the inner XML of UserArea */
	public static String ok(String userArea) {
		return "<EpointDataBody><DATA><ReturnInfo><Status>True</Status><Description></Description></ReturnInfo><UserArea>"
				+ userArea + "</UserArea></DATA></EpointDataBody>";
	}

	/** failure envelope with a message shown to the user */
	public static String fail(String description) {
		return "<EpointDataBody><DATA><ReturnInfo><Status>False</Status><Description>" + cdata(description)
				+ "</Description></ReturnInfo><UserArea></UserArea></DATA></EpointDataBody>";
	}

	/** <name>escaped value</name> ("" for null) */
	public static String el(String name, String value) {
		return "<" + name + ">" + esc(value) + "</" + name + ">";
	}

	/** <name><![CDATA[value]]></name> */
	public static String elCdata(String name, String value) {
		return "<" + name + ">" + cdata(value) + "</" + name + ">";
	}

	/** a record: rec("OU", "OUGuid", g, "OUName", n) = <OU><OUGuid>g</OUGuid><OUName>n</OUName></OU> */
	public static String rec(String tag, String... namesAndValues) {
		StringBuilder b = new StringBuilder("<").append(tag).append(">");
		for (int i = 0; i + 1 < namesAndValues.length; i += 2)
			b.append(el(namesAndValues[i], namesAndValues[i + 1]));
		return b.append("</").append(tag).append(">").toString();
	}

	public static String cdata(String s) {
		return "<![CDATA[" + (s == null ? "" : s.replace("]]>", "]]]]><![CDATA[>")) + "]]>";
	}

	public static String esc(String s) {
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static String unesc(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&amp;", "&");
	}

	public static String date(Date d, String pattern) {
		return new SimpleDateFormat(pattern).format(d);
	}

	public static String now(String pattern) {
		return date(new Date(), pattern);
	}

	public static String newGuid() {
		return UUID.randomUUID().toString();
	}

	/** the password hash the client sends (MDUtil.authPassword): MD5 of the UTF-8 bytes as lower-case hex */
	public static String md5(String plain) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(plain.getBytes("UTF-8"));
			StringBuilder b = new StringBuilder();
			for (byte x : d)
				b.append(String.format("%02x", x & 0xff));
			return b.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** a small PNG of one colour (icons) */
	public static byte[] png(int size, int rgb) {
		return image(size, rgb, "png");
	}

	/** a small image of one colour, format "png" or "jpg" */
	public static byte[] image(int size, int rgb, String format) {
		try {
			BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < size; x++)
				for (int y = 0; y < size; y++)
					img.setRGB(x, y, rgb);
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ImageIO.write(img, format, b);
			return b.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
