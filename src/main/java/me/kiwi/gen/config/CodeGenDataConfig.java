/*
 * Turns on Spring's annotation-driven transaction management for the application.
 */
package me.kiwi.gen.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@Configuration
@EnableTransactionManagement
public class CodeGenDataConfig {

}
