package com.kqco.tool;

import com.alibaba.fastjson.JSONObject;
import com.tallera.cops.iface.UserInfo;
import com.tallera.cops.socket.support.SocketSupport;

/**
 * Stand-in for the CO client library: sends a version-6 command through the address registered
 * as "0"; an unreachable server gives type -1 with the error as data.
 */
public class ReqServer {

	public static CopsData getDataResult(UserInfo user, String s, String cmd) {
		CopsData data = new CopsData();
		data.m_sSend = cmd;
		try {
			JSONObject reply = SocketSupport.send("0", 6, cmd);
			data.m_nType = reply.getIntValue("type");
			data.m_sData = reply.getString("data");
		} catch (Exception e) {
			data.m_nType = -1;
			data.m_sData = e.toString();
		}
		return data;
	}

	/**
	 * Builds "[addr].[0.0.code.0.0.0].name(args)" for the user and sends it.
	 */
	public static CopsData call(UserInfo user, String name, String... args) {
		String cmd = String.format("[%s].[0.0.%d.0.0.0].%s(%s)", user.m_sAddr, user.m_nCode, name, String.join(",", args));
		return getDataResult(user, "", cmd);
	}
}
