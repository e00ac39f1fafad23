/*
 * Reads and writes the CODEGEN rows of sys_config through the inherited jdbcTemplate, using SQL
 * from properties whose defaults appear on the fields. queryConfigMap builds on
 * queryCodeGenConfig. update turns the update template into a parameterized batch with one
 * statement per map entry.
 */
package me.kiwi.gen.service;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import me.kiwi.gen.ext.BaseService;
import me.kiwi.gen.kit.Jsons;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ConfigServiceImpl extends BaseService implements ConfigService {

    private static final Logger log = LoggerFactory.getLogger(ConfigServiceImpl.class);

    @Value("${dql.config.select:select * from sys_config where catalog='CODEGEN' order by sort}")
    protected String sqlSelectCodeGen;

    @Value("${dql.config.update:update sys_config set val='{}' where code='{}' and catalog='CODEGEN'}")
    protected String sqlUpdateCodeGen;

    @Override
    public List<Map<String, Object>> queryCodeGenConfig() {

        log.info("sql tmpl: {}", sqlSelectCodeGen);
        return jdbcTemplate.queryForList(sqlSelectCodeGen);
    }

    @Transactional
    @Override
    public boolean update(Map<String, String> params) {
        log.info("sql tmpl: {}", sqlUpdateCodeGen);

        String sql = toParameterizedSql(sqlUpdateCodeGen);
        // Each array holds the value and then the key, matching the placeholder order in the
        // template: val first, then code.
        List<Object[]> args = params.entrySet().stream()
                .map(kv -> new Object[]{kv.getValue(), kv.getKey()})
                .collect(Collectors.toList());

        log.info("sql: {}, args: {}", sql, Jsons.toJson(args));
        int[] totals = jdbcTemplate.batchUpdate(sql, args);

        // Sums the per-statement counts, so the result is true once any row changed; an empty
        // params map gives an empty array, and getAsInt then throws NoSuchElementException.
        int t = Arrays.stream(totals).reduce((x, y) -> x + y).getAsInt();
        log.info("total: {}", t);
        return t != 0;
    }

    // turns the {} placeholders of the template (quoted or not) into JDBC parameters
    private static String toParameterizedSql(String template) {
        // The quoted form must be replaced first: the default template becomes update sys_config
        // set val=? where code=? and catalog='CODEGEN', whereas replacing only {} would leave '?'
        // as a string literal rather than a parameter.
        return template.replace("'{}'", "?").replace("{}", "?");
    }

    @Override
    public Map<String, String> queryConfigMap() {
        Map<String, String> config = new HashMap<>();
        queryCodeGenConfig().stream().forEach(map -> {
            String k = (String) map.get("code");
            String v = (String) map.get("val");
            // For a duplicate code the later row wins, and the default query orders rows by sort.
            config.put(k, v);
        });

        return config;
    }
}
