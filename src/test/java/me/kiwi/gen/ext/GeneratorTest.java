/*
 * Exercises Generator directly, without the HTTP layer or ZIP packaging. It loads the stored
 * settings, overrides one key per case, and feeds in the table info, columns and key collection
 * read from the database. Only the sorted base names of the produced files are compared, which
 * makes the tests independent of package paths.
 */
package me.kiwi.gen.ext;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import me.kiwi.gen.SampleDbTest;
import me.kiwi.gen.service.ConfigService;
import me.kiwi.gen.service.GeneratorService;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.beans.factory.annotation.Autowired;

class GeneratorTest extends SampleDbTest {

    @Autowired
    GeneratorService generatorService;

    @Autowired
    ConfigService configService;

    /**
     * Each generated item is a map whose filename entry holds a path. The text after the last
     * slash is kept, for example src/main/java/me/kiwi/demo/sys/domain/DemoDept.java becomes
     * DemoDept.java, and a name without a slash stays whole because lastIndexOf gives -1.
     */
    private List<String> filenames(String tableName, String key, String value) {
        Map<String, String> config = configService.queryConfigMap();
        // This override exists only in the map handed to Generator.of. It is the single difference
        // between the test cases.
        config.put(key, value);
        return Generator.of(config)
                .generate(generatorService.selectTableInfo(tableName),
                        generatorService.selectColumns(tableName), generatorService.selectKeyCollection(tableName))
                .stream().map(kv -> kv.get("filename").substring(kv.get("filename").lastIndexOf('/') + 1))
                .sorted().collect(Collectors.toList());
    }

    /**
     * Expected names are written in String natural order, with upper case before lower case,
     * because containsExactly compares against the sorted list. Each strategy narrows the previous
     * one: BACK drops the pages and scripts, MAPPER_ENTITY drops the controller and service, and
     * ENTITY also drops the mapper interface while keeping the XML.
     */
    @ParameterizedTest
    @CsvSource(delimiter = ';', value = {
            "ALL; DemoDept.java DemoDeptController.java DemoDeptMapper.java DemoDeptMapper.xml DemoDeptService.java"
                    + " DemoDeptServiceImpl.java DemoDeptVO.java demoDept_menu.sql form.html list.html list.js tree.DemoDept.js",
            "BACK; DemoDept.java DemoDeptController.java DemoDeptMapper.java DemoDeptMapper.xml DemoDeptService.java"
                    + " DemoDeptServiceImpl.java DemoDeptVO.java demoDept_menu.sql",
            "MAPPER_ENTITY; DemoDept.java DemoDeptMapper.java DemoDeptMapper.xml DemoDeptVO.java demoDept_menu.sql",
            "ENTITY; DemoDept.java DemoDeptMapper.xml DemoDeptVO.java demoDept_menu.sql"})
    void eachStrategyGeneratesItsTemplates(String strategy, String files) {
        assertThat(filenames("t_demo_dept", Generator.KEY_CODEGEN_STRATEGY, strategy))
                .containsExactly(files.split(" "));
    }

    /**
     * With the setting on, t_demo_dept yields DemoDept and t_event_type yields EventType. With it
     * off, the t stays as part of the name, giving TDemoDept and the lower-camel tDemoDept in the
     * menu SQL file name.
     */
    @Test
    void theTablePrefixIsRemovedFromClassNamesOnlyWhenAutoRemovePrefixIsOn() {
        assertThat(filenames("t_demo_dept", Generator.KEY_PREFIX_AUTO_REMOVE, "on")).contains("DemoDept.java");
        assertThat(filenames("t_event_type", Generator.KEY_PREFIX_AUTO_REMOVE, "on")).contains("EventType.java");
        assertThat(filenames("t_demo_dept", Generator.KEY_PREFIX_AUTO_REMOVE, "off"))
                .contains("TDemoDept.java", "tDemoDept_menu.sql").doesNotContain("DemoDept.java");
    }
}
