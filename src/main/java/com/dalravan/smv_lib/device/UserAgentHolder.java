/*
 * Static holders shared by the whole process; AuthJsonRequest builds userAgent once and then
 * reuses it.
 */
package com.dalravan.smv_lib.device;

public class UserAgentHolder {
    public  static String userAgent;
    public  static String proxyBaseUrl = "";

}
