package com.calletix.start.start;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

/**
 * Scans all of com.calletix, not just this package. exposeProxy lets beans reach their own proxy, so
 * advice also applies to self-calls.
 */
@SpringBootApplication(scanBasePackages = "com.calletix")
@MapperScan("com.calletix.dal.mapper")
@EnableAspectJAutoProxy(exposeProxy = true)
@EnableFeignClients(basePackages = "com.calletix.service.transfer")
public class CalleTixStartApplication {
    public static void main(String[] args) {
        SpringApplication.run(CalleTixStartApplication.class, args);
    }
}
