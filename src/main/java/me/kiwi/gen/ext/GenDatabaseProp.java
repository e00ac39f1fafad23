/*
 * Binds every property under the dql prefix into a Spring-managed bean through setters: table.list
 * and table.info fill Table, column.list and column.keys fill Column, and enums is one string.
 */
package me.kiwi.gen.ext;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 代码生成查询的sql
 */
@Component
@ConfigurationProperties(prefix = "dql")
@Getter
@Setter
public class GenDatabaseProp {

  private Table table;

  private Column column;

  private String enums;

  @Data
  public static class Table {
    private String list;
    private String info;
  }

  @Data
  public static class Column {
    private String list;
    private String keys;
  }
}
