/*
 * Hooks into Spring MVC configuration only to log a marker line when view controllers are
 * registered. The registry is left unchanged, so no view controller is added here.
 */
package me.kiwi.gen.config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class MvcConfig implements WebMvcConfigurer {

  private static final Logger log = LoggerFactory.getLogger(MvcConfig.class);

  @Override
  public void addViewControllers(ViewControllerRegistry registry) {
    log.info("====> CodeGenerator");
  }
}
