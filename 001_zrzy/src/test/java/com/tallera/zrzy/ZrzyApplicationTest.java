/*
 * Boots the whole Spring context with datasource settings added at run time. It then checks that a
 * pooled connection can run a query and that the username, whose decryption is switched off,
 * reaches the pool unchanged. The database named in the URL must be reachable, or the connection
 * fails.
 */
package com.tallera.zrzy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.druid.pool.DruidDataSource;
import com.tallera.zrzy.util.KeyUtil;
import com.tallera.zrzy.util.KeyUtilTest;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * 密码与连接地址用测试时生成的密钥加密，用户名的解密开关关闭，以明文到达连接池。
 */
@SpringBootTest
class ZrzyApplicationTest {

    @Autowired
    DataSource dataSource;

    @DynamicPropertySource
    static void datasource(DynamicPropertyRegistry registry) {
        // One pair serves all the suppliers. The URL and password are encrypted with its first
        // (private) key and the filter decrypts with its second (public) key, so a separate pair
        // per supplier could not decrypt.
        String[] pair = KeyUtilTest.newPair();
        String prefix = "spring.datasource.druid.";
        registry.add(prefix + "url", () -> KeyUtil.encryptData(pair[0], "jdbc:mariadb://127.0.0.1:3306/test"));
        registry.add(prefix + "password", () -> KeyUtil.encryptData(pair[0], "zrzy@2026"));
        registry.add(prefix + "username", () -> "zrzy");
        registry.add(prefix + "filter.decrypt.usernameEnabled", () -> "false");
        registry.add(prefix + "filter.decrypt.decryptKey", () -> pair[1]);
    }

    @Test
    void connectsWithDecryptedSettings() throws Exception {
        try (Connection connection = dataSource.getConnection();
             ResultSet rs = connection.createStatement().executeQuery("select 1")) {
            rs.next();
            assertEquals(1, rs.getInt(1));
        }
        assertEquals("zrzy", ((DruidDataSource) dataSource).getUsername());
    }
}
