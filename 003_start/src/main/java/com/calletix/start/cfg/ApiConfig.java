/*
 * Enables Swagger 2 API documentation through a Spring configuration class.
 */
package com.calletix.start.cfg;

import org.springframework.context.annotation.Configuration;

import springfox.documentation.swagger2.annotations.EnableSwagger2;

@Configuration
@EnableSwagger2
public class ApiConfig {

}
