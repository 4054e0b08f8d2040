/*
 * Holds the command template for fetching a counter, filled by getCoder and getCoderStr.
 */
package com.tallera.zrzy.cocommandadapter.co6;

public class Co6CommandConstant {

    /**
     * 获取计数器
     */
    final static String CMD_GETCODER = "[%s].[0.0.%s.0.0.0].GetCoder(%s)";

}
