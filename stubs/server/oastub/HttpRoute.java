/*
 * Replacement for the OA business web service and the mobile manager: a plain HTTP route handler
 * (config XML, icons, head images, uploads, downloads, interface.jspx methods).
 */
package oastub;

public interface HttpRoute {
	HttpReply serve(HttpCall c) throws Exception;
}
