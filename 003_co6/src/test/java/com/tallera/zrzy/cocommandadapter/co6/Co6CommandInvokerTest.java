/*
 * Drives Co6CommandInvoker through one CoStubServer and one invoker, both made in startServer and
 * shared by every test of the class. Besides the send path from 受理 through 审核 to 复核, it checks
 * DES-encrypted login, the rule counter, and that refreshAffix is not supported in this version.
 */
package com.tallera.zrzy.cocommandadapter.co6;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tallera.zrzy.cocommandadapter.ICoCommandInvoker;
import com.tallera.zrzy.cocommandadapter.util.ApplicationProps;

import costub.CoStubServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs against the stand-in CO server seeded with users slr/shr and flow 1001: 受理 → 审核 → 复核 (no role) → 结束.
 */
class Co6CommandInvokerTest {
    static final String IP = "127.0.0.1";
    static ApplicationProps props = new ApplicationProps();
    static ICoCommandInvoker invoker;

    @BeforeAll
    static void startServer() throws Exception {
        props.setServerIP("127.0.0.1");
        props.setServerPort(CoStubServer.start());
        props.setTimeOut(5000);
        invoker = new Co6CommandInvoker(props);
    }

    @Test
    void desLogin() {
        assertEquals("102", invoker.login(IP, "shr", "shr@123").getData());
        assertNotEquals(0, invoker.login(IP, "shr", "wrong").getType());
        // props is static, so the new key stays in it after this test. The invoker made from it
        // here encrypts with a different key, so login returns a non-zero type.
        props.setDesKey("OTHERKEY");
        assertNotEquals(0, new Co6CommandInvoker(props).login(IP, "shr", "shr@123").getType());
    }

    @Test
    void sendTaskToNextStep() {
        String user = invoker.login(IP, "slr", "slr@123").getData();
        // The server refuses a repeated slid, so TDDJ-6 must not have been saved before on this
        // server.
        int task = JSON.parseObject(invoker.flowSave(IP, user, "TDDJ-6", "1001").getData()).getIntValue("taskId");
        assertThrows(IllegalArgumentException.class, () -> invoker.flowSendNextTach(IP, user, "TDDJ-6", task, "102", "结束", "同意"));
        assertTrue(invoker.flowSendNextTach(IP, user, "TDDJ-6", task, "102", "审核", "同意"));

        JSONObject now = JSON.parseObject(invoker.flowRefresh(IP, user, "TDDJ-6").getData());
        assertEquals("审核", now.getString("tachName"));
        assertEquals(0, invoker.flowTran(IP, user, "TDDJ-6", now.getIntValue("taskId")).getType());
        assertNotEquals(0, invoker.flowTran(IP, user, "TDDJ-6", task).getType());
        // 复核 has no role, so nothing is sent and false comes back rather than an exception.
        assertFalse(invoker.flowSendNextTach(IP, user, "TDDJ-6", now.getIntValue("taskId"), "101", "复核", "同意"));
    }

    @Test
    void countersAndNoAttachments() {
        // The counter keeps rising across calls, so only the step of one between two calls is
        // checked.
        int first = Integer.parseInt(invoker.getCoderStr(IP, "101", "TDDJ").getData());
        assertEquals(first + 1, Integer.parseInt(invoker.getCoderStr(IP, "101", "TDDJ").getData()));
        assertThrows(UnsupportedOperationException.class, () -> invoker.refreshAffix(IP, "101", "TDDJ-2026-001"));
    }
}
