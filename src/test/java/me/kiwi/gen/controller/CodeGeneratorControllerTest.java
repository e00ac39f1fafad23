/*
 * Drives the generator's HTTP endpoints through MockMvc against the sample schema. It covers the
 * table listing, the grouped settings, a settings update read back through ConfigService, and the
 * ZIP downloads for one table or several. The downloads are unpacked by a local helper into a
 * path-to-text map, so tests can assert on exact entry paths and on fragments of the generated
 * sources.
 */
package me.kiwi.gen.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasItems;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import me.kiwi.gen.SampleDbTest;
import me.kiwi.gen.service.ConfigService;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;

class CodeGeneratorControllerTest extends SampleDbTest {

    @Autowired
    ConfigService configService;

    /**
     * The list endpoint wraps its result in an envelope with code 0 and msg "success". Filter
     * expressions such as [?(@.tableName == 't_demo_user')] yield an array, and the one-element
     * match is what the value check compares against.
     */
    @Test
    void listAnswersTheTablesOfTheDatabase() throws Exception {
        mvc.perform(get("/gen/list"))
                .andExpect(jsonPath("$.code").value(0))
                .andExpect(jsonPath("$.msg").value("success"))
                .andExpect(jsonPath("$.data[*].tableName", hasItems("sys_config", "t_demo_dept", "t_demo_user")))
                .andExpect(jsonPath("$.data[?(@.tableName == 't_demo_user')].tableComment").value("用户"))
                .andExpect(jsonPath("$.data[?(@.tableName == 't_demo_user')].engine").value("InnoDB"));
    }

    /**
     * Settings come back keyed first by ctype and then by group. The decimal entry under mapping
     * is the column type to Java type rule that later shows up as BigDecimal fields in generated
     * entities. STRATEGY must list exactly these four names in this order.
     */
    @Test
    void configGroupsTheSettingsByCtypeWithTheStrategies() throws Exception {
        mvc.perform(get("/gen/config"))
                .andExpect(jsonPath("$.CONFIG.config[*].code", hasItems("packages", "autoRemovePrefix", "codegenStrategy")))
                .andExpect(jsonPath("$.CONFIG.mapping[?(@.code == 'decimal')].val").value("BigDecimal"))
                .andExpect(jsonPath("$.STRATEGY").value(contains("ALL", "BACK", "MAPPER_ENTITY", "ENTITY")));
    }

    /**
     * The request body omits autoRemovePrefix entirely. The update still stores the value off,
     * which is why the test reads the whole stored map back instead of trusting the boolean reply.
     */
    @Test
    void configUpdateStoresTheValuesAndOffForAMissingAutoRemovePrefix() throws Exception {
        mvc.perform(post("/gen/config/update").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"author\":\"tester\",\"codegenStrategy\":\"BACK\"}"))
                .andExpect(jsonPath("$.data").value(true));

        assertThat(configService.queryConfigMap())
                .containsEntry("author", "tester")
                .containsEntry("codegenStrategy", "BACK")
                .containsEntry("autoRemovePrefix", "off");
    }

    /**
     * One table's download must contain exactly these fifteen paths and no others. The enum class
     * and the status i18n file come on top of the twelve per-table sources because t_demo_user has
     * a status column that becomes StatusEnum.
     */
    @Test
    void processAnswersAZipOfTheCodeOfOneTable() throws Exception {
        Map<String, String> files = unzip(mvc.perform(get("/gen/process/t_demo_user"))
                .andExpect(status().isOk())
                .andExpect(header().string("Content-Disposition", "attachment; filename=CodeGenerated.zip"))
                .andReturn().getResponse().getContentAsByteArray());

        // Path roots are built from the configured package me.kiwi.demo with the sys module
        // segment, under the usual Maven source and resource folders.
        String java = "src/main/java/me/kiwi/demo/sys/";
        String res = "src/main/resources/";
        assertThat(files).containsOnlyKeys(
                java + "domain/DemoUser.java", java + "vo/DemoUserVO.java",
                java + "mapper/DemoUserMapper.java", res + "mapper/sys/DemoUserMapper.xml",
                java + "service/DemoUserService.java", java + "service/impl/DemoUserServiceImpl.java",
                java + "controller/DemoUserController.java", "sql/demoUser_menu.sql",
                res + "templates/sys/demoUser/list.html", res + "templates/sys/demoUser/form.html",
                res + "static/assets/sys/demoUser/list.js", res + "static/assets/sys/tree.DemoUser.js",
                java + "enums/StatusEnum.java", res + "public/i18n/bak/status_i18n.properties",
                res + "public/i18n/bak/t_demo_user_i18n.properties");
        // The fragments check both the column mapping and the special handling of columns. Here
        // dept_id becomes deptId, decimal becomes BigDecimal through the mapping setting, and
        // status becomes the generated enum. The version column is also marked with @Version.
        assertThat(files.get(java + "domain/DemoUser.java")).contains(
                "package me.kiwi.demo.sys.domain;", "import me.kiwi.demo.sys.enums.StatusEnum;",
                "public class DemoUser ", "private Long id;", "private Long deptId;", "private StatusEnum status;",
                "private BigDecimal salary;", "private Date createdAt;", "@Version", "private Integer version;");
        // The VO carries the related DemoDept object. The parent side in the batch test instead
        // holds a List<DemoUser>, so the relation is rendered from both ends.
        assertThat(files.get(java + "vo/DemoUserVO.java")).contains("public class DemoUserVO ", "private DemoDept demoDept;");
        assertThat(files.get(java + "enums/StatusEnum.java"))
                .contains("package me.kiwi.demo.sys.enums;", "public enum StatusEnum", "ACTIVE,", "LOCKED;");
    }

    /**
     * Tables are passed as one comma-separated parameter, and the response is a single archive
     * holding the output for both tables.
     */
    @Test
    void processBatchAnswersOneZipForSeveralTables() throws Exception {
        Map<String, String> files = unzip(mvc.perform(get("/gen/process/batch").param("tables", "t_demo_dept,t_demo_user"))
                .andExpect(status().isOk())
                .andReturn().getResponse().getContentAsByteArray());

        // The expected count is twelve entries for t_demo_dept plus the fifteen the single-table
        // test lists for t_demo_user. The sum only holds if no path is produced by both tables,
        // since unzip keeps one entry per name.
        assertThat(files).hasSize(12 + 15);
        assertThat(files.get("src/main/java/me/kiwi/demo/sys/domain/DemoDept.java"))
                .contains("public class DemoDept ", "private List<DemoUser> demoUserList;");
        assertThat(files).containsKey("src/main/java/me/kiwi/demo/sys/domain/DemoUser.java");
    }

    /**
     * Returns entry name to UTF-8 text. A TreeMap gives a sorted view, and a repeated entry name
     * would overwrite the earlier one.
     */
    private static Map<String, String> unzip(byte[] zip) throws IOException {
        Map<String, String> files = new TreeMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // getNextEntry positions the stream at the next entry and returns null after the last
            // one. readAllBytes therefore reads only the current entry's data.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                files.put(entry.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return files;
    }
}
