package com.kqco.flow;

import com.kqco.tool.CopsData;
import com.kqco.tool.ReqServer;
import com.tallera.cops.iface.UserInfo;

/**
 * Stand-in for the CO client library: the FlowTran command.
 */
public class Tran {

	public static CopsData flowTran(UserInfo user, String s, String slid, String taskId) {
		return ReqServer.call(user, "FlowTran", slid, taskId);
	}
}
