/*
 * Registers a Druid data-source decryption filter only when
 * spring.datasource.druid.filter.decrypt.enabled is true, building it from properties under that
 * prefix. Any other DecryptDataSourceFilter bean replaces this one.
 */
package com.tallera.zrzy.config;

import com.tallera.zrzy.decrypt.DecryptDataSourceFilter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * @description: 数据源解密过滤器配置
 **/
@Configuration
@ConditionalOnProperty(value ="spring.datasource.druid.filter.decrypt.enabled",
        havingValue = "true",
        matchIfMissing = false)
public class KanqDruidDecryptDataSourceFilterConfig {

    private static final String FILTER_DECRYPT_PREFIX = "spring.datasource.druid.filter.decrypt";

    /**
     * No default is given, so once this configuration is active, startup fails unless decryptKey
     * is set.
     */
    @Value("${spring.datasource.druid.filter.decrypt.decryptKey}")
    private String decryptKey;

    /**
     * Username, password and URL decryption each default to off and must be switched on
     * separately.
     */
    @Value("${spring.datasource.druid.filter.decrypt.usernameEnabled:false}")
    private boolean usernameEnabled;

    @Value("${spring.datasource.druid.filter.decrypt.passwordEnabled:false}")
    private boolean passwordEnabled;

    @Value("${spring.datasource.druid.filter.decrypt.urlEnabled:false}")
    private boolean urlEnabled;


    @Bean
    @ConfigurationProperties(FILTER_DECRYPT_PREFIX)
    @ConditionalOnProperty(prefix = FILTER_DECRYPT_PREFIX, name = "enabled", matchIfMissing = false)
    @ConditionalOnMissingBean
    public DecryptDataSourceFilter decryptDataSourceFilter() {
        DecryptDataSourceFilter dataFilter = new DecryptDataSourceFilter();

        dataFilter.setUsernameEnabled(usernameEnabled);
        dataFilter.setPasswordEnabled(passwordEnabled);
        dataFilter.setUrlEnabled(urlEnabled);
        dataFilter.setDecryptKey(decryptKey);

        return dataFilter;
    }
}
