/*
 * Plain holder whose fields, all strings except children, stay null until set. children starts as
 * an empty list, so a step with no roles, such as 复核 in the tests, has an empty list rather than
 * null unless setChildren passes null.
 */
package com.tallera.zrzy.cocommandadapter.co4.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * FlowSend 返回的发送环节，children 为该环节的角色
 */
public class SendTachEntity {
	String id;
	String text;
	String data;
	String fway;
	String subm;
	List<SendRoleEntity> children = new ArrayList<SendRoleEntity>();
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getFway() {
		return fway;
	}
	public void setFway(String fway) {
		this.fway = fway;
	}
	public String getSubm() {
		return subm;
	}
	public void setSubm(String subm) {
		this.subm = subm;
	}
	public List<SendRoleEntity> getChildren() {
		return children;
	}
	public void setChildren(List<SendRoleEntity> children) {
		this.children = children;
	}
}
