package com.kqco.flow;

import com.kqco.tool.CopsData;
import com.kqco.tool.ReqServer;
import com.tallera.cops.iface.UserInfo;

/**
 * Stand-in for the CO client library: the RefreshFlow command.
 */
public class Inst {

	public static CopsData refact(UserInfo user, String s, String slid) {
		return ReqServer.call(user, "RefreshFlow", slid);
	}
}
