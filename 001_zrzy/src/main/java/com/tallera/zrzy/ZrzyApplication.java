/*
 * Starts the Spring Boot application, with auto-configuration and component scanning covering
 * com.tallera.zrzy and the packages under it.
 */
package com.tallera.zrzy;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * @description: 启动类
 **/
@SpringBootApplication
public class ZrzyApplication {

    public static void main(String[] args) {
        SpringApplication.run(ZrzyApplication.class, args);
    }
}
