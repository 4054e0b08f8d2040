package com.kqco.flow;

import com.kqco.tool.CopsData;
import com.kqco.tool.ReqServer;
import com.tallera.cops.iface.UserInfo;

/**
 * Stand-in for the CO client library: the FlowSave command.
 */
public class Save {

	public static CopsData save(UserInfo user, String s, String slid, String flowId) {
		return ReqServer.call(user, "FlowSave", slid, flowId);
	}
}
