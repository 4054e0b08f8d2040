/*
 * Drives Co4CommandInvoker through a CoStubServer started once for the class on a free loopback
 * port, with a fresh invoker for each test. It covers login, a task sent from 受理 to 审核 and then
 * held at 复核, the rule counter and attachments, and the error type when nothing listens on the
 * port.
 */
package com.tallera.zrzy.cocommandadapter.co4;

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

import java.net.ServerSocket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs against the stand-in CO server seeded with users slr/shr and flow 1001: 受理 → 审核 → 复核 (no role) → 结束.
 */
class Co4CommandInvokerTest {
    static final String IP = "127.0.0.1";
    static ApplicationProps props = new ApplicationProps();
    ICoCommandInvoker invoker;

    @BeforeAll
    static void startServer() throws Exception {
        props.setServerIP("127.0.0.1");
        props.setServerPort(CoStubServer.start());
        props.setTimeOut(5000);
    }

    @BeforeEach
    void connect() {
        invoker = new Co4CommandInvoker(props);
    }

    @Test
    void login() {
        assertEquals("101", invoker.login(IP, "slr", "slr@123").getData());
        assertNotEquals(0, invoker.login(IP, "slr", "wrong").getType());
    }

    @Test
    void sendTaskToNextStep() {
        String user = invoker.login(IP, "slr", "slr@123").getData();
        // flowSave's data is JSON holding the first task id of the new instance. CoStubServer
        // refuses a second flowSave of the same slid, so TDDJ-1 must not have been saved before on
        // this server.
        int task = JSON.parseObject(invoker.flowSave(IP, user, "TDDJ-1", "1001").getData()).getIntValue("taskId");
        // 结束 does not directly follow 受理, so this send is refused with IllegalArgumentException,
        // and only then is the send to 审核 made.
        assertThrows(IllegalArgumentException.class, () -> invoker.flowSendNextTach(IP, user, "TDDJ-1", task, "102", "结束", "同意"));
        assertTrue(invoker.flowSendNextTach(IP, user, "TDDJ-1", task, "102", "审核", "同意"));

        JSONObject now = JSON.parseObject(invoker.flowRefresh(IP, user, "TDDJ-1").getData());
        assertEquals("审核", now.getString("tachName"));
        // Sending closed the first task, so only the new task id can be transferred, and the old
        // id gives a non-zero type.
        assertEquals(0, invoker.flowTran(IP, user, "TDDJ-1", now.getIntValue("taskId")).getType());
        assertNotEquals(0, invoker.flowTran(IP, user, "TDDJ-1", task).getType());
        // 复核 has no role: no XML is made and nothing is sent
        assertFalse(invoker.getFlowCommitXml(IP, user, "TDDJ-1", now.getIntValue("taskId"), "101", "同意").isFlag());
        assertFalse(invoker.flowSendNextTach(IP, user, "TDDJ-1", now.getIntValue("taskId"), "101", "复核", "同意"));
    }

    @Test
    void countersAndAttachments() {
        // Each call adds one to the server's counter for the rule, and the counter lives as long
        // as the server. So only the difference of one between two calls in a row is checked,
        // whatever the start value.
        int first = Integer.parseInt(invoker.getCoderStr(IP, "101", "TDDJ").getData());
        assertEquals(first + 1, Integer.parseInt(invoker.getCoderStr(IP, "101", "TDDJ").getData()));
        assertEquals("申请书.pdf", JSON.parseArray(invoker.refreshAffix(IP, "101", "TDDJ-2026-001").getData()).getJSONObject(0).getString("name"));
    }

    @Test
    void noServerGivesErrorType() throws Exception {
        ApplicationProps closed = new ApplicationProps();
        // Binding port 0 gets a free port, and closing the socket at the end of the try leaves
        // nothing listening there, so the login cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed.setServerIP("127.0.0.1");
            closed.setServerPort(socket.getLocalPort());
        }
        assertNotEquals(0, new Co4CommandInvoker(closed).login(IP, "slr", "slr@123").getType());
    }
}
