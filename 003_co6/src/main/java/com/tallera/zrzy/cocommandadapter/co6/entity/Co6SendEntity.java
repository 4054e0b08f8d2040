/*
 * Holds the parsed flowSend reply: data becomes the commit form's id, and tach lists the steps
 * offered for sending.
 */
package com.tallera.zrzy.cocommandadapter.co6.entity;

import java.util.ArrayList;
import java.util.List;

public class Co6SendEntity {
	String data="";
	int er;
	int flow;
	int recv;
	/**
	 * Starts as an empty list, so getTach returns null only after setTach(null).
	 */
	List<Co6SendTachEntity> tach = new ArrayList<Co6SendTachEntity>();
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public int getEr() {
		return er;
	}
	public void setEr(int er) {
		this.er = er;
	}
	public int getFlow() {
		return flow;
	}
	public void setFlow(int flow) {
		this.flow = flow;
	}
	public int getRecv() {
		return recv;
	}
	public void setRecv(int recv) {
		this.recv = recv;
	}
	public List<Co6SendTachEntity> getTach() {
		return tach;
	}
	public void setTach(List<Co6SendTachEntity> tach) {
		this.tach = tach;
	}
	
	
}
