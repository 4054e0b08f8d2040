/*
 * Declares the CO workflow commands, with one implementation for each server version. Results
 * carry JSON text in data: login gives the user id that later calls take as userId, flowSave opens
 * instance slid and gives its first taskId, and flowRefresh gives the instance's current step and
 * task. Once a task has been sent on, its id is spent, and flowTran on it then fails.
 */
package com.tallera.zrzy.cocommandadapter;

import com.tallera.zrzy.cocommandadapter.entity.FlowCommitEntity;
import com.tallera.zrzy.cocommandadapter.entity.KqSvrResult;

/**
 * CO流程指令执行者，CO4、CO6 各有实现
 */
public interface ICoCommandInvoker {

    KqSvrResult flowSave(String ip, String userId, String slid, String flowId);

    KqSvrResult flowTran(String ip, String userId, String slid, int taskId);

    KqSvrResult flowSend(String ip, String userId, String slid, int taskId);

    KqSvrResult flowCommit(String ip, String userId, String sendxml);

    KqSvrResult flowRefresh(String ip, String userId, String slid);

    boolean flowSendNextTach(String ip, String userId, String slid, int taskId, String nextUserId, String nextTachName, String msg);

    FlowCommitEntity getFlowCommitXml(String ip, String userId, String slid, int taskId, String nextUserId, String msg);

    KqSvrResult login(String ip, String usercode, String password);

    KqSvrResult getCoder(String ip, String userId, String ruleStr);

    KqSvrResult getCoderStr(String ip, String userId, String ruleStr);

    KqSvrResult refreshAffix(String ip, String userId, String affixOwner);
}
