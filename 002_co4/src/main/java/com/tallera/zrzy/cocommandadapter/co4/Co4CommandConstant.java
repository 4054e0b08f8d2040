package com.tallera.zrzy.cocommandadapter.co4;

/**
 * CO流程常量
 */
class Co4CommandConstant {

    /**
     * 登录
     * 分别为：客户端注册码("0.0.0.0.0.0")，用户名，密码
     */
    static final String CMD_LOGIN = "[%s].[0.0.0.0.0.0].login(%s,%s)";
    /**
     * 刷新附档列表
     * 分别为：客户端注册码(格式为"0.0.N.0.0.0"，其中N为登录后返回的userid)，文件关键字(文件分类)
     */
    static final String CMD_REFRESHAFFIX = "[%s].[0.0.%s.0.0.0].RefreshAffix(%s)";
    /**
     * 获取发送环节信息
     * 分别为：客户端注册码(格式为"0.0.N.0.0.0"，其中N为登录后返回的userid)，关键字，任务id
     */
    static final String CMD_FLOWSEND = "[%s].[0.0.%s.0.0.0].FlowSend(%s,%d)";
    /**
     * 获取当前环节的信息
     * 分别为：客户端注册码(格式为"0.0.N.0.0.0"，其中N为登录后返回的userid)，关键字，任务id
     */
    static final String CMD_FLOWTRAN = "[%s].[0.0.%s.0.0.0].FlowTran(%s,%d)";
    /**
     * 流程移转
     * 分别为：客户端注册码(格式为"0.0.N.0.0.0"，其中N为登录后返回的userid)，移转后的xml内容
     */
    static final String CMD_SENDCOMMIT = "[%s].[0.0.%s.0.0.0].SendCommit(%s)";
    /**
     * 流程保存
     * 分别为：客户端注册码(格式为"0.0.N.0.0.0"，其中N为登录后返回的userid)，环节关键字（立项、转办、处理、阅件操作标识），流程编号
     */
    static final String CMD_FLOWSAVE = "[%s].[0.0.%s.0.0.0].FlowSave(%s,%s)";

    /**
     * 重新获取最新的流程信息
     * 分别为：客户端注册码(格式为"0.0.N.0.0.0"，其中N为登录后返回的userid)，关键字
     */
    static final String CMD_REFRESHFLOW = "[%s].[0.0.%s.0.0.0].RefreshFlow(%s)";

    /**
     * 获取计数器
     * 分别为：客户端注册码(格式为"0.0.N.0.0.0")，字符串记数编码rule
     */
    static final String CMD_GETCODER = "[%s].[0.0.%s.0.0.0].GetCoder(%s)";


}
