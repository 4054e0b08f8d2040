/*
 * Generates Druid key pairs and encrypts or decrypts strings with them. Text from encryptData
 * decrypts correctly only through decryptData, which strips the random padding that encryptData
 * adds. Each method catches failures and returns a message string instead of throwing.
 */
package com.tallera.zrzy.util;

import cn.hutool.core.util.RandomUtil;

import com.alibaba.druid.filter.config.ConfigTools;

/**
 * @description: 生成公钥私钥工具类
 **/
public class KeyUtil {
    /**
     * 生成公私秘钥
     * @return 私钥与公钥文本，失败时为错误提示
     */
    public static String getKey(){
        StringBuffer keyStr = new StringBuffer();
        try {
            String[] arr = ConfigTools.genKeyPair(1024);
            keyStr.append("privateKey:" ).append(arr[0]).append("\n").append("publicKey:").append(arr[1]);
        } catch (Exception e) {
            e.printStackTrace();
            keyStr.append("生成秘钥失败");
        }
        return keyStr.toString();
    }

    /**
     * 加密密文
     * @param privateKey 私钥
     * @param str 需要加密的字符串
     * @return 加密后的字符串，失败时为错误提示
     */
    public static String encryptData(String privateKey,String str){
        String start = RandomUtil.randomString(4).toUpperCase();
        String end = RandomUtil.randomString(4).toUpperCase();
        // Four random upper-case characters on each side make the ciphertext differ between calls
        // for the same input, e.g. "abc" becomes "K3QZabc7M2P".
        String conStr = start.concat(str).concat(end);
        String encryptStr;
        try {
            encryptStr = ConfigTools.encrypt(privateKey, conStr);
        } catch (Exception e) {
            e.printStackTrace();
            encryptStr = "加密字符串失败";
        }
        return encryptStr;
    }

    /**
     * 解密信息
     * @param publicKey 公钥
     * @param str 加密的字符串
     * @return 去掉首尾各4位随机字符后的明文，失败时为错误提示
     */
    public static String decryptData(String publicKey,String str){
        String decryptStr;
        try {
            decryptStr = ConfigTools.decrypt(publicKey, str);
            // An 11-character result gives substring(4, 7), the original "abc"; text shorter than
            // 8 throws and yields the failure message.
            decryptStr = decryptStr.substring(4,decryptStr.length()-4);
        } catch (Exception e) {
            e.printStackTrace();
            decryptStr = "解密字符串失败";
        }
        return decryptStr;
    }
}
