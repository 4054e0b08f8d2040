package com.kqco.user;

import com.kqco.tool.CopsData;
import com.kqco.tool.ReqServer;
import com.tallera.cops.iface.UserInfo;

/**
 * Stand-in for the CO client library: the login command, with the DES-encrypted code and password.
 */
public class Helper {

	public static CopsData login(UserInfo user, String name, String password) {
		return ReqServer.call(user, "login", name, password);
	}
}
