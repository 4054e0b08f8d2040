/*
 * Role id of a CO6 send step, which defaults to an empty string rather than null.
 */
package com.tallera.zrzy.cocommandadapter.co6.entity;

public class Co6SendRoleEntity {
	String id="";
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
}
