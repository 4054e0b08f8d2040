package com.kqco.flow;

import com.kqco.tool.CopsData;
import com.kqco.tool.ReqServer;
import com.tallera.cops.iface.UserInfo;

/**
 * Stand-in for the CO client library: the FlowSend and SendCommit commands.
 */
public class Send {

	public static CopsData getRecv(UserInfo user, String slid, String taskId) {
		return ReqServer.call(user, "FlowSend", slid, taskId);
	}

	public static CopsData commit(UserInfo user, String xml, String s) {
		return ReqServer.call(user, "SendCommit", xml);
	}
}
