/*
 * Result of preparing a task's send to the next step. flag is false when no commit XML was made,
 * as for a step with no role, and then nothing is sent.
 */
package com.tallera.zrzy.cocommandadapter.entity;

/**
 * 发送信息及送审提交的xml
 */
public class FlowCommitEntity {
	boolean flag;
	String msg;
	String nextTachName;
	String flowCommitXml;
	public boolean isFlag() {
		return flag;
	}
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getNextTachName() {
		return nextTachName;
	}
	public void setNextTachName(String nextTachName) {
		this.nextTachName = nextTachName;
	}
	public String getFlowCommitXml() {
		return flowCommitXml;
	}
	public void setFlowCommitXml(String flowCommitXml) {
		this.flowCommitXml = flowCommitXml;
	}
}
