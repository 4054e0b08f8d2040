/*
 * Druid filter that, when the pool initialises, replaces the username, password and URL with their
 * KeyUtil.decryptData result, each under its own switch. The switches start false, so a field is
 * decrypted only after its setter turns it on, and decryptKey must be set before init runs.
 */
package com.tallera.zrzy.decrypt;

import com.alibaba.druid.filter.FilterAdapter;
import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.proxy.jdbc.DataSourceProxy;
import com.tallera.zrzy.util.KeyUtil;

/**
 * @description: 数据源解密过滤器，连接池初始化时解密用户名、密码、连接地址
 **/
public class DecryptDataSourceFilter extends FilterAdapter {

    /**
     * 解密公钥
     */
    private String decryptKey;

    private boolean usernameEnabled;

    private boolean passwordEnabled;

    private boolean urlEnabled;

    /**
     * 连接池解析驱动、打开连接之前调用，替换已开启解密的字段
     * @param dataSourceProxy 连接池
     */
    @Override
    public void init(DataSourceProxy dataSourceProxy) {
        DruidDataSource dataSource = (DruidDataSource) dataSourceProxy;
        if (usernameEnabled) {
            dataSource.setUsername(KeyUtil.decryptData(decryptKey, dataSource.getUsername()));
        }
        // A wrong key does not stop init: KeyUtilTest shows that decryptData then returns a
        // failure message, and that message would become the password.
        if (passwordEnabled) {
            dataSource.setPassword(KeyUtil.decryptData(decryptKey, dataSource.getPassword()));
        }
        if (urlEnabled) {
            dataSource.setUrl(KeyUtil.decryptData(decryptKey, dataSource.getUrl()));
        }
    }

    public void setDecryptKey(String decryptKey) {
        this.decryptKey = decryptKey;
    }

    public void setUsernameEnabled(boolean usernameEnabled) {
        this.usernameEnabled = usernameEnabled;
    }

    public void setPasswordEnabled(boolean passwordEnabled) {
        this.passwordEnabled = passwordEnabled;
    }

    public void setUrlEnabled(boolean urlEnabled) {
        this.urlEnabled = urlEnabled;
    }
}
