/*
 * Plain CO server settings with no checks: port and timeout stay 0 until set, and desKey keeps its
 * default until setDesKey is called. One instance can be shared by several invokers, as the tests
 * do.
 */
package com.tallera.zrzy.cocommandadapter.util;

/**
 * CO服务器连接参数，由调用方填写
 */
public class ApplicationProps {
	String serverIP;
	int serverPort;
	/**
	 * 超时时间（毫秒）
	 */
	int timeOut;
	/**
	 * Co6 登录加密（DES）的密钥，须与服务器一致
	 */
	String desKey = "CHANGEME";
	public String getServerIP() {
		return serverIP;
	}
	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}
	public int getServerPort() {
		return serverPort;
	}
	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}
	public int getTimeOut() {
		return timeOut;
	}
	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}
	public String getDesKey() {
		return desKey;
	}
	public void setDesKey(String desKey) {
		this.desKey = desKey;
	}
}
