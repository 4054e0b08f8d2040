package com.kqco.tool;

/**
 * Stand-in for the CO client library: a version-6 reply and the command that was sent.
 */
public class CopsData {
	public int m_nType;
	public String m_sData;
	public String m_sSend;
}
