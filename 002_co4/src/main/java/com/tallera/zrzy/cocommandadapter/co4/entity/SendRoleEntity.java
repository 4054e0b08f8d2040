/*
 * A role under a CO4 send step, of which only the id is kept.
 */
package com.tallera.zrzy.cocommandadapter.co4.entity;

/**
 * 发送环节下的角色
 */
public class SendRoleEntity {
	String id;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
}
