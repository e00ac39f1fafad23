/*
 * Declares the operations for listing tables, reading one table's metadata, columns, keys and enum
 * types, and generating a byte array for a set of table names.
 */
package me.kiwi.gen.service;

import java.util.List;
import java.util.Map;

import me.kiwi.gen.vo.TableInfo;

public interface GeneratorService {

    List<Map<String, Object>> list();

    byte[] generate(String[] tableNames);

    TableInfo selectTableInfo(String tableName);

    List<Map<String, Object>> selectColumns(String tableName);

    List<Map<String, Object>> selectKeyCollection(String tableName);

    List<Map<String, Object>> selectEnumTypes(String tableName);
}
