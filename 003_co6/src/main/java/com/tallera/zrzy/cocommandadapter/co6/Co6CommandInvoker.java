/*
 * Adapts the command-invoker interface to the kqco client calls: the flow methods turn an IP and
 * numeric user ID into a UserInfo, call one library operation and copy the returned CopsData into
 * a KqSvrResult, whose type 0 callers treat as success. Sending to the next step chains flowTran,
 * flowSend and flowCommit in that order, with the commit XML built from the flowSend reply. The
 * constructor registers the server address, and the DES key it keeps is used only by login.
 */
package com.tallera.zrzy.cocommandadapter.co6;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.lang.Assert;

import com.alibaba.fastjson.JSON;
import com.tallera.cops.iface.UserInfo;
import com.tallera.cops.socket.support.SocketSupport;
import com.tallera.zrzy.cocommandadapter.ICoCommandInvoker;
import com.tallera.zrzy.cocommandadapter.co6.entity.Co6SendEntity;
import com.tallera.zrzy.cocommandadapter.co6.entity.Co6SendRoleEntity;
import com.tallera.zrzy.cocommandadapter.co6.entity.Co6SendTachEntity;
import com.tallera.zrzy.cocommandadapter.entity.FlowCommitEntity;
import com.tallera.zrzy.cocommandadapter.entity.KqSvrResult;
import com.tallera.zrzy.cocommandadapter.util.ApplicationProps;
import com.kqco.flow.Inst;
import com.kqco.flow.Save;
import com.kqco.flow.Send;
import com.kqco.flow.Tran;
import com.kqco.tool.CopsData;
import com.kqco.tool.ReqServer;
import com.kqco.user.DesUtil;
import com.kqco.user.Helper;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Co6CommandInvoker implements ICoCommandInvoker {

	private final static Logger LOG = LoggerFactory.getLogger(Co6CommandInvoker.class);

	/**
	 * DES key read from the properties at construction and set before login encrypts the user code
	 * and password.
	 */
	private final String desKey;

	/**
	 * 注册服务器连接地址
	 */
	public Co6CommandInvoker(ApplicationProps props) {
		Assert.notNull(props);
		// Registers the configured server IP, port and timeout under the key "0" when the invoker
		// is built, so the address is in place before any command method runs.
		SocketSupport.addAddr("0", props.getServerIP(), props.getServerPort(), props.getTimeOut());
		desKey = props.getDesKey();
	}

	@Override
	public KqSvrResult flowSave(String ip, String userId, String slid, String flowId) {
		UserInfo userInfo = getUserInfo(ip, userId);
		CopsData cdata = Save.save(userInfo, "", slid, flowId);
		return getConvertSvrResult(cdata);
	}

	@Override
	public KqSvrResult flowTran(String ip, String userId, String slid, int taskId) {
		UserInfo userInfo = getUserInfo(ip, userId);
		CopsData cdata = Tran.flowTran(userInfo, "", slid, String.valueOf(taskId));
		return getConvertSvrResult(cdata);
	}

	@Override
	public KqSvrResult flowSend(String ip, String userId, String slid, int taskId) {
		UserInfo userInfo = getUserInfo(ip, userId);
		// The data of this reply is the JSON that getFlowCommitXml parses into Co6SendEntity.
		CopsData cdata = Send.getRecv(userInfo, slid, String.valueOf(taskId));
		return getConvertSvrResult(cdata);
	}

	@Override
	public KqSvrResult flowCommit(String ip, String userId, String sendxml) {
		UserInfo userInfo = getUserInfo(ip, userId);
		CopsData cdata = Send.commit(userInfo, sendxml, "");
		return getConvertSvrResult(cdata);
	}

	@Override
	public KqSvrResult flowRefresh(String ip, String userId, String slid) {
		UserInfo userInfo = getUserInfo(ip, userId);
		CopsData cdata = Inst.refact(userInfo, "", slid);
		return getConvertSvrResult(cdata);
	}

	@Override
	public boolean flowSendNextTach(String ip, String userId, String slid, int taskId, String nextUserId, String nextTachName, String msg) {
		return flowSendToNextTach(ip, userId, slid, taskId, nextUserId, nextTachName, msg);
	}

	@Override
	public KqSvrResult refreshAffix(String ip, String userId, String slid) {
		// Always throws UnsupportedOperationException in this adapter.
		throw new UnsupportedOperationException("Co6本方法已取消!");
	}

	@Override
	public KqSvrResult login(String ip, String usercode, String password) {
		// No user code exists before login, so a blank UserInfo(0, "") is used instead of
		// getUserInfo.
		UserInfo userInfo = new UserInfo(0, "");
		// The key is set on each call, before both the user code and the password are encrypted.
		DesUtil.setKey(desKey);
		String sName = DesUtil.encrypt(usercode);
		String sPswd = DesUtil.encrypt(password);
		CopsData cdata = Helper.login(userInfo, sName, sPswd);
		return getConvertSvrResult(cdata);

	}

	@Override
	public KqSvrResult getCoderStr(String ip, String userId, String ruleStr) {
		// Empty ip, userId or ruleStr fail with an exception before any request; a non-numeric
		// userId fails later in getUserInfo.
		Assert.notEmpty(ip);
		Assert.notEmpty(userId);
		Assert.notEmpty(ruleStr);
		UserInfo userInfo = getUserInfo(ip, userId);
		// Fills the template in order: ip "A", userId "7" and rule "R" give
		// "[A].[0.0.7.0.0.0].GetCoder(R)".
		String scmdStr = String.format(Co6CommandConstant.CMD_GETCODER, ip, userId, ruleStr);
		KqSvrResult oData = callKqco6Scmd(userInfo, scmdStr);
		String retValue = "";
		// The counter is read only when the call succeeded and the reply mentions "obj"; data
		// {"obj":[{"val":"0012"}]} yields "0012". Otherwise the type is kept but the data becomes
		// "", so callers must check the type.
		if (oData.getType() == 0 && oData.getData().indexOf("obj") > -1) {
			retValue = JSON.parseObject(oData.getData()).getJSONArray("obj").getJSONObject(0).getString("val");
			LOG.info("当前计数器< {} >", retValue);
		} else {
			LOG.error("调用获取计数器指令< {} >失败！", scmdStr);
		}
		oData.setData(retValue);
		return oData;

	}

	@Override
	public KqSvrResult getCoder(String ip, String userId, String ruleStr) {
		Assert.notEmpty(ip);
		Assert.notEmpty(userId);
		Assert.notEmpty(ruleStr);
		UserInfo userInfo = getUserInfo(ip, userId);
		String scmdStr = String.format(Co6CommandConstant.CMD_GETCODER, ip, userId, ruleStr);
		return callKqco6Scmd(userInfo, scmdStr);
	}

	/**
	 * Shared by both counter methods: sends a raw command string through ReqServer and logs the
	 * command, reply data and type.
	 */
	KqSvrResult callKqco6Scmd(UserInfo userInfo, String sIxml) {
		LOG.info("调用指令开始< {} >", sIxml);
		CopsData oData = ReqServer.getDataResult(userInfo, "", sIxml);
		KqSvrResult svrResult = getConvertSvrResult(oData);
		LOG.info("调用指令结束< {} >,返回值< {} >,m_nType< {} >！", sIxml, oData.m_sData, oData.m_nType);
		return svrResult;
	}

	@Override
	public FlowCommitEntity getFlowCommitXml(String ip, String userId, String slid, int taskId, String nextUserId, String msg) {
		FlowCommitEntity flowCommitEntity = new FlowCommitEntity();
		// Stops at the first failing step, flowTran before flowSend; a non-zero type returns the
		// entity carrying only that step's text as its message.
		KqSvrResult flowTranResult = flowTran(ip, userId, slid, taskId);
		if (flowTranResult.getType() != 0) {
			LOG.error(flowTranResult.getData());
			flowCommitEntity.setMsg(flowTranResult.getText());
			return flowCommitEntity;
		}

		KqSvrResult flowSendResult = flowSend(ip, userId, slid, taskId);
		if (flowSendResult.getType() != 0) {
			LOG.error(flowSendResult.getData());
			flowCommitEntity.setMsg(flowSendResult.getText());
			return flowCommitEntity;
		}
		Co6SendEntity cursend = JSON.parseObject(flowSendResult.getData(), Co6SendEntity.class);
		// A reply without tach entries cannot be sent, so only the message is set and no XML is
		// built.
		if (CollectionUtil.isEmpty(cursend.getTach())) {
			flowCommitEntity.setMsg("发送环节下数据为空！");
			return flowCommitEntity;
		}
		LOG.info("发送到下一环节有< {} >条环节数据！", cursend.getTach().size());
		String sendCommitXml = getSendCommitXml(cursend, nextUserId, msg);
		// Flag is true only when XML was produced; the next step name comes from the first tach
		// entry, the same entry the XML uses.
		flowCommitEntity.setFlag(!sendCommitXml.isEmpty());
		flowCommitEntity.setNextTachName(cursend.getTach().get(0).getText());
		flowCommitEntity.setFlowCommitXml(sendCommitXml);
		return flowCommitEntity;

	}

	/**
	 * Builds a form element with the reply data as id and msg, one obj for the first tach entry,
	 * and nested obj elements for its role and users; returns "" when no entry or no role is
	 * available.
	 */
	private static String getSendCommitXml(Co6SendEntity send, String nextUserId, String msg) {
		Document doc = DocumentHelper.createDocument();
		Element formEle = doc.addElement("form");
		formEle.addAttribute("id", send.getData()).addAttribute("msg", msg).addAttribute("value", "");

		List<Co6SendTachEntity> tachList = send.getTach();
		if (tachList.isEmpty())
			return "";
		Co6SendTachEntity curtach = tachList.get(0);
		Element tachEle = formEle.addElement("obj");
		tachEle.addAttribute("id", String.valueOf(curtach.getId())).addAttribute("_link", curtach.get_link()).addAttribute("name", "");
		// 非结束环节需要获取发送人员
		if (!curtach.getText().equals("结束")) {
			List<Co6SendRoleEntity> sendRoleList = curtach.getChildren();
			// 只取第一个角色
			for (Iterator<Co6SendRoleEntity> it = sendRoleList.iterator(); it.hasNext();) {
				Co6SendRoleEntity sr = it.next();
				Element roleEle = tachEle.addElement("obj");
				roleEle.addAttribute("id", sr.getId());
				// Each comma-separated ID becomes one user element: "12,15" yields users 12 and 15
				// under the role.
				List<String> nextUserIdLst = Arrays.asList(nextUserId.split(","));
				for (String nextUser : nextUserIdLst) {
					Element userEle = roleEle.addElement("obj");
					userEle.addAttribute("id", nextUser);
				}
				break;
			}
			// The tach element only gains children inside the loop, so an empty role list returns
			// "" rather than XML with no recipient.
			if (CollectionUtil.isEmpty(tachEle.elements())) {
				LOG.error("当前发送流程下午对应的发送人员，发送数据为<{}>,下一环节用户ID参数为<{}>", JSON.toJSONString(curtach), nextUserId);
				return "";
			}
		}

		// A step whose text equals the end marker skips roles and users and is sent as the bare
		// tach element.
		return doc.asXML();
	}

	/**
	 * Builds the commit XML, checks the step the server offers against nextTachName, then commits;
	 * false means no XML or a failed commit.
	 */
	private boolean flowSendToNextTach(String ip, String userId, String slid, int taskId, String nextUserId, String nextTachName, String msg) {
		FlowCommitEntity flowCommitEntity = getFlowCommitXml(ip, userId, slid, taskId, nextUserId, msg);
		if (!flowCommitEntity.isFlag())
			return false;
		String sendTachName = flowCommitEntity.getNextTachName();
		boolean tachFlag = sendTachName.equals(nextTachName);
		// A mismatch throws from the assertion, so the commit is never sent to a different step.
		Assert.isTrue(tachFlag, String.format("下一环节与发送环节不一致，获取指令下一环节名称为< %s >,参数下一环节名称为：< %s >", sendTachName, nextTachName));
		if (!tachFlag)
			return false;

		KqSvrResult sendCommitResult = flowCommit(ip, userId, flowCommitEntity.getFlowCommitXml());
		if (sendCommitResult.getType() == 0) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Copies type, data and the sent command one to one without interpreting them.
	 */
	KqSvrResult getConvertSvrResult(CopsData oData) {
		KqSvrResult kqSvrResult = new KqSvrResult();
		kqSvrResult.setType(oData.m_nType);
		kqSvrResult.setData(oData.m_sData);
		kqSvrResult.setSendCommand(oData.m_sSend);
		return kqSvrResult;
	}

	UserInfo getUserInfo(String ip, String userId) {
		UserInfo userInfo = new UserInfo(0, "");
		userInfo.m_sAddr = ip;
		// userId must be a decimal integer; Integer.parseInt throws NumberFormatException
		// otherwise, before any server call.
		userInfo.m_nCode = Integer.parseInt(userId);
		return userInfo;
	}

}
