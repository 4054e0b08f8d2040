package com.tallera.cops.utility;

import com.alibaba.fastjson.JSONObject;
import com.tallera.cops.iface.SvrResult;
import com.tallera.cops.support.SocketSupport;

/**
 * Stand-in for the CO client library: sends a version-4 command to the address set with
 * SocketSupport.setAddr; an unreachable server gives type -1 with the error in the text.
 */
public class ReqServer {

	public static SvrResult getDataResult(String cmd) {
		SvrResult result = new SvrResult();
		try {
			JSONObject reply = com.tallera.cops.socket.support.SocketSupport.send(SocketSupport.ip, SocketSupport.port,
					SocketSupport.timeout, 4, cmd);
			result.m_nType = reply.getIntValue("type");
			result.m_sData = reply.getString("data");
			result.m_sText = reply.getString("text");
		} catch (Exception e) {
			result.m_nType = -1;
			result.m_sData = "";
			result.m_sText = e.toString();
		}
		return result;
	}
}
