/*
 * Result of one CO command. data holds the reply payload, which callers parse as JSON, text holds
 * a message, and sendCommand holds the command text that was sent.
 */
package com.tallera.zrzy.cocommandadapter.entity;

/**
 * 指令执行结果，type 为 0 表示成功
 */
public class KqSvrResult {
	int type;
	String data;
	String text;
	String sendCommand;
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getSendCommand() {
		return sendCommand;
	}
	public void setSendCommand(String sendCommand) {
		this.sendCommand = sendCommand;
	}
}
