package com.tallera.zrzy.cocommandadapter.co4;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.lang.Assert;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.tallera.cops.iface.SvrResult;
import com.tallera.cops.support.SocketSupport;
import com.tallera.cops.utility.ReqServer;
import com.tallera.zrzy.cocommandadapter.ICoCommandInvoker;
import com.tallera.zrzy.cocommandadapter.co4.entity.SendRoleEntity;
import com.tallera.zrzy.cocommandadapter.co4.entity.SendTachEntity;
import com.tallera.zrzy.cocommandadapter.entity.FlowCommitEntity;
import com.tallera.zrzy.cocommandadapter.entity.KqSvrResult;
import com.tallera.zrzy.cocommandadapter.util.ApplicationProps;

import java.util.Arrays;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.tallera.zrzy.cocommandadapter.co4.Co4CommandConstant.*;

/**
 * CO流程执行者
 */
public class Co4CommandInvoker implements ICoCommandInvoker {
    private final static Logger LOG = LoggerFactory.getLogger(Co4CommandInvoker.class);

    /**
     * 设置Socket链接信息
     *
     * @param props CO参数配置对象
     */
    public Co4CommandInvoker(ApplicationProps props) {
        Assert.notNull(props);
        // SocketSupport.setAddr is static, so the server address set here applies to every later
        // ReqServer call, including those made by other instances.
        SocketSupport.setAddr(props.getServerIP(), props.getServerPort(), props.getTimeOut());
    }

    /**
     * 流程保存
     *
     * @param ip     客户端注册码
     * @param userId 用户id
     * @param slid   关键字，
     * @param flowId 流程编号
     * @return KqSvrResult 返回的结果类型
     */
    @Override
    public KqSvrResult flowSave(String ip, String userId, String slid, String flowId) {
        Assert.notEmpty(ip);
        Assert.notEmpty(userId);
        Assert.notEmpty(slid);
        Assert.notEmpty(flowId);
        // Both slid and flowId are required here, unlike the task-based commands, which take an
        // int taskId.
        String scmdStr = String.format(CMD_FLOWSAVE, ip, userId, slid, flowId);
        return callScmd(scmdStr);

    }
    /**
     * 获取当前环节信息flowtran
     *
     * @param ip     客户端注册码
     * @param userId 用户id
     * @param slid   关键字，
     * @param taskId 任务id
     * @return KqSvrResult 返回的结果类型
     */
    @Override
    public KqSvrResult flowTran(String ip, String userId, String slid, int taskId) {
        Assert.notEmpty(ip);
        Assert.notEmpty(userId);
        Assert.notEmpty(slid);
        // taskId fills the %d slot, so it is written into the command as a decimal number.
        String scmdStr = String.format(CMD_FLOWTRAN, ip, userId, slid, taskId);
        return callScmd(scmdStr);
    }


    /**
     * 获取当前环节信息sendinfo
     *
     * @param ip     客户端注册码
     * @param userId 用户id
     * @param slid   关键字，
     * @param taskId 任务id
     * @return KqSvrResult 返回的结果类型
     */
    @Override
    public KqSvrResult flowSend(String ip, String userId, String slid, int taskId) {
        Assert.notEmpty(ip);
        Assert.notEmpty(userId);
        Assert.notEmpty(slid);
        String scmdStr = String.format(CMD_FLOWSEND, ip, userId, slid, taskId);
        return callScmd(scmdStr);
    }

    /**
     * 流程发送，送审提交
     *
     * @param ip      客户端注册码
     * @param userId  用户id
     * @param sendxml 送审提交的xml
     * @return KqSvrResult 返回的结果类型
     */
    @Override
    public KqSvrResult flowCommit(String ip, String userId, String sendxml) {
        Assert.notEmpty(ip);
        Assert.notEmpty(userId);
        Assert.notEmpty(sendxml);
        String scmdStr = String.format(CMD_SENDCOMMIT, ip, userId, sendxml);
        return callScmd(scmdStr);
    }

    /**
     * 重新获取最新的流程信息
     *
     * @param ip     客户端注册码
     * @param userId 用户id
     * @param slid   关键字，
     * @return KqSvrResult 返回的结果类型
     */
    @Override
    public KqSvrResult flowRefresh(String ip, String userId, String slid) {
        Assert.notEmpty(ip);
        Assert.notEmpty(userId);
        Assert.notEmpty(slid);
        String scmdStr = String.format(CMD_REFRESHFLOW, ip, userId, slid);
        return callScmd(scmdStr);
    }

    /**
     * 传入参数发送其他环节,会先判断下一环节信息和参数信息是否一致，才调用发送指令。
     *
     * @param ip           客户端注册码
     * @param userId       用户id
     * @param slid         关键字，
     * @param taskId       任务id
     * @param nextUserId   下一环节用户ID
     * @param nextTachName 下一环节名称
     * @param msg          发送意见
     * @return flag 是否成功
     */
    @Override
    public boolean flowSendNextTach(String ip, String userId, String slid, int taskId, String nextUserId, String nextTachName,String msg) {
        return flowSendToNextTach(ip, userId, slid, taskId, nextUserId, nextTachName,msg);
    }

    /**
     * 传入参数发送其他环节,只返回发送信息和sendcommit参数信息。
     *
     * @param ip         客户端注册码
     * @param userId     用户id
     * @param slid       关键字，
     * @param taskId     任务id
     * @param nextUserId 下一环节用户ID
     * @param msg        发送意见
     * @return 发送信息及送审提交的xml
     */
    @Override
    public FlowCommitEntity getFlowCommitXml(String ip, String userId, String slid, int taskId, String nextUserId,String msg) {
        FlowCommitEntity flowCommitEntity = new FlowCommitEntity();
        //获取当前环节信息
        KqSvrResult flowTranResult = flowTran(ip, userId, slid, taskId);
        // A type of 0 means success. FlowTran must succeed before FlowSend is called; its own data
        // is not used after that.
        if (flowTranResult.getType() != 0) {
            LOG.error(flowTranResult.getData());
            flowCommitEntity.setMsg(flowTranResult.getText());
            return flowCommitEntity;
        }
        //获取发送信息
        KqSvrResult flowSendResult = flowSend(ip, userId, slid, taskId);
        if (flowSendResult.getType() != 0) {
            LOG.error(flowSendResult.getData());
            flowCommitEntity.setMsg(flowSendResult.getText());
            return flowCommitEntity;
        }
        // The FlowSend data is expected to be a JSON array of steps. An empty or null result stops
        // here with a message and the flag stays false.
        List<SendTachEntity> sendTachList = JSON.parseArray(flowSendResult.getData(), SendTachEntity.class);
        if (CollectionUtil.isEmpty(sendTachList)) {
            flowCommitEntity.setMsg("发送环节下数据为空！");
            return flowCommitEntity;
        }
        LOG.info("发送到下一环节有< {} >条环节数据！", sendTachList.size());
        //因为存在多个环节，此处只获取第一个环节的数据
        SendTachEntity sendTach = sendTachList.get(0);
        String sendTachName = sendTach.getText();
        // An empty string means the step has no roles; the flag then stays false.
        String sendCommitXml = getSendCommitXml(sendTach, nextUserId,msg);
        flowCommitEntity.setFlag(!sendCommitXml.isEmpty());
        flowCommitEntity.setNextTachName(sendTachName);
        flowCommitEntity.setFlowCommitXml(sendCommitXml);
        return flowCommitEntity;
    }

    /**
     * KQ 系统 服务器登录
     *
     * @param ip       客户端注册码
     * @param usercode 用户code
     * @param password 登陆密码
     * @return KqSvrResult 返回的结果类型
     */
    @Override
    public KqSvrResult login(String ip, String usercode, String password) {
        Assert.notEmpty(ip);
        Assert.notEmpty(usercode);
        Assert.notEmpty(password);
        // The login command uses the fixed client code "0.0.0.0.0.0" because the userid is only
        // known after login; later commands put that userid in the third position.
        String scmdStr = String.format(CMD_LOGIN, ip, usercode, password);
        return callScmd(scmdStr);
    }

    /**
     * KQ 系统 获取参数值
     *
     * @param ip      客户端注册码
     * @param userId  用户Id
     * @param ruleStr 参数名称
     * @return KqSvrResult 返回的结果类型
     */
    @Override
    public KqSvrResult getCoder(String ip, String userId, String ruleStr) {
        Assert.notEmpty(ip);
        Assert.notEmpty(userId);
        Assert.notEmpty(ruleStr);
        String scmdStr = String.format(CMD_GETCODER, ip, userId, ruleStr);
        return callScmd(scmdStr);
    }

    /**
     * KQ 系统 获取参数值
     *
     * @param ip      客户端注册码
     * @param userId  用户Id
     * @param ruleStr 参数名称
     * @return KqSvrResult 返回的结果类型
     */
    @Override
    public KqSvrResult getCoderStr(String ip, String userId, String ruleStr) {
        Assert.notEmpty(ip);
        Assert.notEmpty(userId);
        Assert.notEmpty(ruleStr);
        String scmdStr = String.format(CMD_GETCODER, ip, userId, ruleStr);
        KqSvrResult oData = callScmd(scmdStr);
        String retValue = "";
        // Only a successful reply that contains "form" is parsed. The counter is read from the
        // first form, then its first obj, then its "value" field.
        if (oData.getType() == 0 && oData.getData().indexOf("form") > -1) {
            retValue = JSONArray.parseArray(oData.getData()).getJSONObject(0).getJSONArray("form").getJSONObject(0)
                    .getJSONArray("obj").getJSONObject(0).getString("value");
            LOG.info("当前计数器< {} >", retValue);
        } else {
            LOG.error("调用获取计数器指令< {} >失败！", scmdStr);
        }
        // The data field is replaced with the counter value, or with an empty string on failure;
        // type and text keep what the server returned.
        oData.setData(retValue);
        return oData;
    }
    /**
     * KQ 系统 执行更新附表文件操作。
     *
     * @param ip         客户端注册码
     * @param userId     用户ID
     * @param affixOwner 文件关键字
     * @return KqSvrResult 返回的结果类型
     */
    @Override
    public KqSvrResult refreshAffix(String ip, String userId, String affixOwner) {
        Assert.notEmpty(ip);
        Assert.notEmpty(userId);
        Assert.notEmpty(affixOwner);
        String scmdStr = String.format(CMD_REFRESHAFFIX, ip, userId, affixOwner);
        return callScmd(scmdStr);
    }


    /**
     * 通过指令向服务器获取数据
     *
     * @param sIxml 要获取的数据结构 ，请根据现有规则定义
     * @return 返回转换的数据
     */
    KqSvrResult callScmd(String sIxml) {
        // The raw command is passed to the server, but only the masked form may reach the log,
        // because a login command carries the password.
        LOG.info("调用指令开始< {} >", maskCommand(sIxml));
        SvrResult oData = ReqServer.getDataResult(sIxml);
        KqSvrResult kqResult = getConvertSvrResult(oData, sIxml);
        // Logs the masked command as well; the returned KqSvrResult still holds the unmasked
        // command in sendCommand.
        LOG.info("调用指令结束< {} >,返回值< {} >,m_nType< {} >！", maskCommand(sIxml), oData.m_sText, oData.m_nType);
        return kqResult;
    }

    /**
     * 隐藏登录指令中的密码，避免写入日志
     *
     * @param sIxml 指令
     * @return 可写入日志的指令
     */
    private static String maskCommand(String sIxml) {
        if (sIxml == null) {
            return null;
        }
        // Rewrites only a login command: everything after the first comma in the argument list
        // becomes "******", so "[ip].[0.0.0.0.0.0].login(u,p)" is logged as
        // "[ip].[0.0.0.0.0.0].login(u,******)". Other commands do not match and are logged
        // unchanged.
        return sIxml.replaceFirst("(\\]\\.login\\([^,]*,).*\\)$", "$1******)");
    }

    /**
     * 获取转换后的指令执行结果
     *
     * @param oData 指令执行结果
     * @param sIxml 要获取的指令
     * @return 自定义的指令执行结果
     */
    KqSvrResult getConvertSvrResult(SvrResult oData, String sIxml) {
        KqSvrResult kqSvrResult = new KqSvrResult();
        // The server's type, data and text are copied as they are; callers treat a type of 0 as
        // success.
        kqSvrResult.setType(oData.m_nType);
        kqSvrResult.setData(oData.m_sData);
        kqSvrResult.setText(oData.m_sText);
        kqSvrResult.setSendCommand(sIxml);
        return kqSvrResult;
    }

    /**
     * 组装要送审的xml
     *
     * @param sendTach   解析自sendinfo的发送环节信息包含角色
     * @param nextUserId 下一环节用户ID
     * @param msg        发送意见
     * @return 送审的xml，可直接用于flowCommit
     */
    private static String getSendCommitXml(SendTachEntity sendTach, String nextUserId,String msg) {
        Document doc = DocumentHelper.createDocument();
        Element formEle = doc.addElement("form");
        // The form id comes from the step's data, and fway from the step itself.
        formEle.addAttribute("id", sendTach.getData()).addAttribute("msg",msg).addAttribute("fway", sendTach.getFway());
        Element tachEle = formEle.addElement("obj");
        tachEle.addAttribute("id", sendTach.getId()).addAttribute("subm", sendTach.getSubm());

        // The step named "结束" has no roles or users, so only the form and step elements are
        // written.
        if (!sendTach.getText().equals("结束")) {
            List<SendRoleEntity> roleList = sendTach.getChildren();
            //因为存在多个角色，此处只获取第一个角色的数据
            for (SendRoleEntity sr : roleList) {
                Element roleEle = tachEle.addElement("obj");
                roleEle.addAttribute("id", sr.getId());
                // nextUserId is a comma-separated list, for example "12,15", which adds two user
                // obj elements under the role.
                List<String> nextUserIdLst = Arrays.asList(nextUserId.split(","));
                for (String nextUser : nextUserIdLst) {
                    Element userEle = roleEle.addElement("obj");
                    userEle.addAttribute("id", nextUser);
                }
                // Only the first role gets users; the loop stops after one pass.
                break;
            }
            // When the step has no roles, the step obj has no children and the method returns an
            // empty string instead of XML.
            if (CollectionUtil.isEmpty(tachEle.elements())) {
                LOG.error("当前发送流程下午对应的发送人员，发送数据为<{}>,下一环节用户ID参数为<{}>", JSON.toJSONString(sendTach), nextUserId);
                return "";
            }
        }
        return doc.asXML();
    }

    /**
     * 传入参数发送其他环节,会先判断下一环节信息和参数信息是否一致，才调用发送指令。
     *
     * @param ip           客户端注册码
     * @param userId       用户id
     * @param slid         关键字，
     * @param taskId       任务id
     * @param nextUserId   下一环节用户ID
     * @param nextTachName 下一环节名称
     * @param msg          发送意见
     * @return flag 是否成功
     */
    private boolean flowSendToNextTach(String ip, String userId, String slid, int taskId, String nextUserId, String nextTachName,String msg) {
        // An unsuccessful FlowTran or FlowSend leaves the flag false, and this method then returns
        // false without sending anything.
        FlowCommitEntity flowCommitEntity = getFlowCommitXml(ip, userId, slid, taskId, nextUserId,msg);
        if (!flowCommitEntity.isFlag()) {
            return false;
        }
        String sendTachName = flowCommitEntity.getNextTachName();
        // The first sending step from FlowSend must match the caller's expected step name before
        // SendCommit is issued; otherwise the task could move to a step the caller did not choose.
        boolean tachFlag = sendTachName.equals(nextTachName);
        // Assert.isTrue throws when the names differ, so a mismatch ends in an exception and the
        // return false below is not reached.
        Assert.isTrue(tachFlag, String.format("下一环节与发送环节不一致，获取指令下一环节名称为< %s >,参数下一环节名称为：< %s >", sendTachName, nextTachName));
        if (!tachFlag) {
            return false;
        }
        KqSvrResult sendCommitResult = flowCommit(ip, userId, flowCommitEntity.getFlowCommitXml());
        if (sendCommitResult.getType() == 0) {
            return true;
        }
        return false;
    }
}
