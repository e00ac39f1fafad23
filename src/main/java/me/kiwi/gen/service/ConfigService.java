/*
 * Declares reading configuration rows, reading them as a key-value map, and writing values back
 * from a map.
 */
package me.kiwi.gen.service;

import java.util.List;
import java.util.Map;

public interface ConfigService {

    List<Map<String, Object>> queryCodeGenConfig();

    Map<String, String> queryConfigMap();

    boolean update(Map<String, String> params);
}
