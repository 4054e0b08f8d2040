package com.tallera.zrzy.cocommandadapter.co6.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One CO6 next step with its roles in children. id is an int and reads 0 until set, while _link
 * and text stay null. children starts as an empty list, so a step without roles is never null
 * unless setChildren passes null.
 */
public class Co6SendTachEntity {
	int id;
	String _link;
	String text;
	List<Co6SendRoleEntity> children = new ArrayList<Co6SendRoleEntity>();
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String get_link() {
		return _link;
	}
	public void set_link(String _link) {
		this._link = _link;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public List<Co6SendRoleEntity> getChildren() {
		return children;
	}
	public void setChildren(List<Co6SendRoleEntity> children) {
		this.children = children;
	}
}
