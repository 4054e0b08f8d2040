package com.tallera.cops.iface;

/**
 * Stand-in for the CO client library: a server reply (type 0 is success).
 */
public class SvrResult {
	public int m_nType;
	public String m_sData;
	public String m_sText;
}
