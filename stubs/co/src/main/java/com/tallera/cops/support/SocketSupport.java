package com.tallera.cops.support;

/**
 * Stand-in for the CO client library: the one server address that version-4 requests go to.
 */
public class SocketSupport {
	public static String ip;
	public static int port;
	public static int timeout;

	public static void setAddr(String ip, int port, int timeout) {
		SocketSupport.ip = ip;
		SocketSupport.port = port;
		SocketSupport.timeout = timeout;
	}
}
