package com.tallera.cops.iface;

/**
 * Stand-in for the CO client library: the caller's user id and client address.
 */
public class UserInfo {
	public int m_nCode;
	public String m_sAddr;

	public UserInfo(int code, String addr) {
		m_nCode = code;
		m_sAddr = addr;
	}
}
