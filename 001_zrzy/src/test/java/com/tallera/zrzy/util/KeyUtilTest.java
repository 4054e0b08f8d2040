/*
 * Checks that KeyUtil decrypts with the matching public key, and that another pair's key gives a
 * failure message instead of an exception.
 */
package com.tallera.zrzy.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class KeyUtilTest {

    /**
     * getKey must return a privateKey: line, then a publicKey: line, and the prefixes are cut off.
     */
    public static String[] newPair() {
        String[] lines = KeyUtil.getKey().split("\n");
        return new String[]{lines[0].substring("privateKey:".length()), lines[1].substring("publicKey:".length())};
    }

    @Test
    void roundTripAndWrongKey() {
        String[] pair = newPair();
        String cipher = KeyUtil.encryptData(pair[0], "zrzy@2026");
        assertEquals("zrzy@2026", KeyUtil.decryptData(pair[1], cipher));
        assertEquals("解密字符串失败", KeyUtil.decryptData(newPair()[1], cipher));
    }
}
