/*
 * Binds the codegen section of classpath codegen.yml, read through YamlPropertySourceFactory, into
 * nested Config and Comment beans and a free-form string map. The binder fills these through the
 * Lombok-generated getters and setters.
 */
package me.kiwi.gen.ext;

import java.util.Map;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;
import me.kiwi.gen.support.YamlPropertySourceFactory;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Component;

/**
 * 代码生成配置
 */
@Component
@PropertySource(value = "classpath:/codegen.yml", factory = YamlPropertySourceFactory.class)
@ConfigurationProperties(prefix = "codegen")
@Getter
@Setter
public class GenConfigProp {

  private Config config;

  private Comment comment;

  private Map<String, String> mapping;

  /**
   * 代码生成策略
   */
  public enum CodegenStrategy {
    /**
     * Holds the same constant names as GenStrategyEnum, matching the by-name lookup in
     * GenStrategyEnum.fetchTplPaths.
     */
    ALL, BACK, ENTITY,
    MAPPER_ENTITY

  }

  @Data
  public static class Config {
    private CodegenStrategy codegenStrategy;
    private String baseControllerPackage;
    private String accessLogPackage;
    private String outPackage;
  }


  @Data
  public static class Comment {
    private String author;
    private String email;
    private String packages;
    private String autoRemovePrefix;
    private String tablePrefix;
    private String menuName;
    private String menuPerm;
    private String module;
  }
}
