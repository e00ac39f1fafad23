/*
 * Turns one database table's metadata into a list of generated files, each a KV holding a relative
 * filename and the rendered content. create builds a TableVO from the config map, the table row,
 * its column rows and its key rows. merge then renders every strategy template against that
 * TableVO's bean map. mergeEnumTypes appends enum class and i18n files for the table's enum
 * columns. The TableVO and the result list are instance state shared by these steps, so generate
 * must run them in this order, and a second generate call replaces both.
 */
package me.kiwi.gen.ext;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.StringWriter;
import java.math.BigInteger;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.NonNull;

import me.kiwi.gen.kit.Beans;
import me.kiwi.gen.kit.DateTimes;
import me.kiwi.gen.kit.Strings;
import me.kiwi.gen.service.GeneratorService;
import me.kiwi.gen.support.SpringContextHolder;
import me.kiwi.gen.vo.TableInfo;
import me.kiwi.gen.vo.TableVO;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Generator {
    private static final Logger log = LoggerFactory.getLogger(Generator.class);
    public static final KV<String> ANNOS = KV.createSKV("version", "@Version", "deleted", "@TableLogic(value=\"0\", delval=\"1\")");
    /**
     * Classpath templates used only by mergeEnumTypes; icovFileName places the enum output under
     * the enums subpackage and the i18n output under public/i18n/bak.
     */
    public static final String enumTpl = "templates/gen/tpl/enums.java.vm";
    public static final String i18nTpl = "templates/gen/tpl/i18n.properties.vm";
    /**
     * Keys read from the config map; other keys such as module, author, email and the SQL data
     * type names are read as literals.
     */
    public static final String KEY_MENU_NAME = "menuName";
    public static final String KEY_MENU_PERM = "menuPerm";
    public static final String KEY_PACKAGE = "packages";
    public static final String KEY_PREFIX_AUTO_REMOVE = "autoRemovePrefix";
    public static final String KEY_PREFIX_TABLE = "tablePrefix";
    public static final String KEY_CODEGEN_STRATEGY = "codegenStrategy";
    private static final String CHARSET_UTF8 = "UTF-8";
    /**
     * Holds both the generator settings and, keyed by SQL data type, the attribute type names
     * given to columns.
     */
    @NonNull
    private Map<String, String> config;
    private TableVO tableVO;
    /**
     * Generated files in output order; merge replaces this list and mergeEnumTypes appends to it,
     * so build returns what both left.
     */
    private List<KV<String>> result = new ArrayList<>();

    /**
     * Returns one KV per generated file, with keys filename and content. The order matters because
     * merge assigns result while mergeEnumTypes adds to it; swapping them would drop the enum
     * files.
     */
    public List<KV<String>> generate(TableInfo table,
                                     List<Map<String, Object>> columns,
                                     List<Map<String, Object>> keys) {
        return create(table, columns, keys)
                .merge()
                .mergeEnumTypes(table.getTableName())
                .build();
    }

    private List<KV<String>> build() {
        return this.result;
    }

    /**
     * Fetches the table's enum columns through the GeneratorService bean from the Spring context
     * and renders each one with both the enum and the i18n template, so every enum column adds two
     * files. Reads the package from tableVO, so create must have run first.
     */
    private Generator mergeEnumTypes(String tableName) {
        // Collects runs of upper-case letters and underscores, so a column type such as
        // enum('ACTIVE','IN_USE') gives ACTIVE and IN_USE, while the lower-case word enum is
        // skipped.
        Pattern pattern = Pattern.compile("[A-Z_]+");
        String pkg = this.tableVO.getPackages();
        List<Map<String, Object>> kvs = SpringContextHolder.getBean(GeneratorService.class).selectEnumTypes(tableName);
        kvs.stream().forEach(kv -> {
            String columnName = (String) kv.get("columnName");
            String className = Strings.toUpperCamelCase(columnName);
            String columnType = (String) kv.get("columnType");
            Matcher m = pattern.matcher(columnType);
            List<String> columns = Lists.newArrayList();
            while (m.find()) {
                columns.add(m.group());
            }
            // Turns each query row into a template context in place; the same maps are read again
            // below to build the combined attrs list.
            kv.put(KEY_PACKAGE, pkg);
            kv.put("className", className);
            kv.put("clazzname", Strings.toLowerCamelCase(className));
            kv.put("attrs", columns);

        });
        List<KV<String>> rvlist = kvs.stream()
                .map(kv -> merge(kv, enumTpl, i18nTpl))
                .flatMap(li -> li.stream())
                .collect(Collectors.toList());
        // When there is at least one enum column, one more i18n file collects the constants of all
        // of them. The raw table name serves as both className and clazzname, and icovFileName
        // puts it into that file's name.
        if (!kvs.isEmpty()) {
            KV i18nkv = merge(KV.create()
                            .add(KEY_PACKAGE, pkg)
                            .add("className", tableName)
                            .add("clazzname", tableName)
                            .add("attrs", kvs.stream()
                                    .map(kv -> (List<String>) kv.get("attrs"))
                                    .flatMap(x -> x.stream())
                                    .collect(Collectors.toList()))
                    , i18nTpl).get(0);
            rvlist.add(i18nkv);
        }
        // Appended rather than assigned, so the files from merge stay ahead of the enum files.
        result.addAll(rvlist);
        return this;
    }

    private Generator merge() {
        // Flattens the TableVO with Beans.bean2map and renders every template of the chosen
        // strategy, giving one result entry per template in the order of the templates map's
        // values.
        Map map = Beans.bean2map(this.tableVO);
        this.result = merge(KV.create().set(map), tableVO.getTemplates().values().toArray(new String[]{}));
        return this;
    }

    /**
     * Renders each template against one shared context and pairs the output with a path from
     * icovFileName, keeping the order of tpls. The context must hold packages, className and
     * clazzname as strings, because those feed the file name and a non-String value fails the
     * cast.
     */
    private static List<KV<String>> merge(Map<String, Object> kv, String... tpls) {
        Properties prop = new Properties();
        prop.put("file.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
        // Configures Velocity's process-wide engine to load templates from the classpath; this
        // runs on every call, before any getTemplate.
        Velocity.init(prop);
        String packages = (String) kv.get(KEY_PACKAGE);
        String className = (String) kv.get("className");
        String clazzname = (String) kv.get("clazzname");
        VelocityContext ctx = new VelocityContext(kv);
        return Arrays.asList(tpls).stream()
                .map(tpl -> {
                    StringWriter sw = new StringWriter();
                    Velocity.getTemplate(tpl, CHARSET_UTF8).merge(ctx, sw);
                    String filename = icovFileName(packages, tpl, className, clazzname);
                    return render(filename, sw.toString());
                })
                .collect(Collectors.toList());
    }

    private static KV<String> render(String filename, String content) {
        return KV.createSKV().add("filename", filename).add("content", content);
    }

    private Generator create(TableInfo table, List<Map<String, Object>> columns, List<Map<String, Object>> keys) {
        // Joins the base package and the module with a dot; pathName below takes the last segment,
        // so a.b.sys gives sys.
        String packages = Strings.joins(".", this.config.get(KEY_PACKAGE), this.config.get("module"));
        String prefix = this.config.get(KEY_PREFIX_TABLE);
        String autoRemove = this.config.get(KEY_PREFIX_AUTO_REMOVE);
        // Template paths come from the strategy named in the config; only the map's values are
        // used when rendering.
        Map<String, String> templates = GenStrategyEnum.fetchTplPaths(this.config.get(KEY_CODEGEN_STRATEGY));
        String tableName = table.getTableName();
        String className = icovEntityName(tableName, prefix, autoRemove);
        this.tableVO = TableVO.builder()
                .config(config)
                .templates(templates)
                .imports(Sets.newHashSet())
                .voKey("vo")
                .packages(packages)
                .pathName(packages.substring(packages.lastIndexOf(".") + 1))
                .menuName(config.get(KEY_MENU_NAME))
                .menuPerm(config.get(KEY_MENU_PERM))
                .tableName(tableName)
                .className(className)
                .clazzname(Strings.toLowerCamelCase(className))
                .comments(TableVO.Comments.builder()
                        .comment(table.getTableComment())
                        .author(this.config.get("author"))
                        .email(this.config.get("email"))
                        .datetime(DateTimes.format(LocalDateTime.now()))
                        .build())
                .collection(keys.stream().map(kv -> {
                    TableVO.RefPO ref = TableVO.RefPO.builder()
                            .tableName((String) kv.get(TableVO.RefPO.COLS.tableName.name()))
                            .columnName((String) kv.get(TableVO.RefPO.COLS.columnName.name()))
                            .refTableName((String) kv.get(TableVO.RefPO.COLS.refTableName.name()))
                            .refColumnName((String) kv.get(TableVO.RefPO.COLS.refColumnName.name()))
                            .build();
                    ref.setClassName(icovEntityName(ref.getTableName(), prefix, autoRemove))
                            .setAttrName(Strings.toLowerCamelCase(ref.getClassName()))
                            .setAttrNameCamelUpper(Strings.toUpperCamelCase(ref.getColumnName()));
                    return ref;
                }).collect(Collectors.toList()))
                .columns(columns.stream().map(kv -> {
                    TableVO.Column column = TableVO.Column.builder()
                            .columnName((String) kv.get(TableVO.Column.COLS.columnName.name()))
                            .dataType((String) kv.get(TableVO.Column.COLS.dataType.name()))
                            .extra((String) kv.get(TableVO.Column.COLS.extra.name()))
                            .columnKey((String) kv.get(TableVO.Column.COLS.columnKey.name()))
                            .comment((String) kv.get(TableVO.Column.COLS.columnComment.name()))
                            .ordinal(((BigInteger) kv.get(TableVO.Column.COLS.ordinal.name())).intValue())

                            .tableCatalog((String) kv.get(TableVO.Column.COLS.tableCatalog.name()))
                            .tableName((String) kv.get(TableVO.Column.COLS.tableName.name()))
                            .tableSchema((String) kv.get(TableVO.Column.COLS.tableSchema.name()))
                            // fk
                            .fkTableName((String) kv.get(TableVO.Column.COLS.fkTableName.name()))
                            .fkColumnName((String) kv.get(TableVO.Column.COLS.fkColumnName.name()))
                            .fkDataType((String) kv.get(TableVO.Column.COLS.fkDataType.name()))
                            .fkComment((String) kv.get(TableVO.Column.COLS.fkColumnComment.name()))
                            .fkColumnKey((String) kv.get(TableVO.Column.COLS.fkColumnKey.name()))
                            // ref
                            .refColumnName((String) kv.get(TableVO.Column.COLS.refColumnName.name()))
                            .refTableName((String) kv.get(TableVO.Column.COLS.refTableName.name()))
                            .refTableSchema((String) kv.get(TableVO.Column.COLS.refTableSchema.name()))
                            .build();
                    column.setRaw(kv)
                            .setAnno(ANNOS.getOrDefault(column.getColumnName(), ""))
                            .setAttrName(Strings.toLowerCamelCase(column.getColumnName()))
                            .setAttrType(this.config.get(column.getDataType()));
                    // Foreign-key fields are filled only when the row names a foreign-key column;
                    // otherwise they keep whatever the builder set.
                    if (Objects.nonNull(column.getFkColumnName())) {
                        column.setFkClassName(icovEntityName(column.getFkTableName(), prefix, autoRemove))
                                .setFkClazzname(Strings.toLowerCamelCase(column.getFkClassName()))
                                .setFkAttrType(this.config.get(column.getFkDataType()))
                                .setFkAttrName(Strings.toLowerCamelCase(column.getColumnName()));
                    }
                    return column;
                }).sorted(Comparator.comparing(TableVO.Column::getOrdinal)).collect(Collectors.toList()))
                .build();
        // Hands TableVO a callback instead of running it here. When invoked, it gives every column
        // whose data type is enum, in any case, an attribute type built from the column name plus
        // Enum. It also adds an import from the enums subpackage, which matches the path
        // icovFileName builds for the enum template.
        this.tableVO.icov(() -> {
            String enumClazz = "Enum";
            log.info("icov reset..");
            tableVO.getColumns().stream()
                    .filter(col -> "enum".equalsIgnoreCase(col.getDataType()))
                    .forEach(col -> {
                        String attrType = Strings.toUpperCamelCase(col.getColumnName() + enumClazz);
                        // 覆盖重置enum类型
                        col.setAttrType(attrType);
                        // 增加枚举包
                        String _import = Strings.format("import {}.enums.{};", packages, attrType);
                        tableVO.getImports().add(_import);
                    });
        });
        return this;
    }

    /**
     * 根据模板生成文件名
     */
    private static String icovFileName(String packages, String tplpath, String className, String clazzname) {
        log.info("{} {} {} {}", packages, tplpath, className, clazzname);
        String path = "";
        // Any template path containing java is treated as Java source. The template's base name
        // becomes the subpackage and, camel-cased, the class suffix, except that domain adds no
        // suffix, enums adds Enum and vo adds VO. For templates/gen/tpl/enums.java.vm, package a.b
        // and class Status, the path is src/main/java/a/b/enums/StatusEnum.java.
        if (tplpath.contains("java")) {
            String subpkg = tplpath.substring(tplpath.lastIndexOf("/") + 1).replace(".java.vm", "");
            String filename = Strings.toUpperCamelCase(subpkg, '.');

            if ("domain".equalsIgnoreCase(subpkg)) {
                filename = "";
            }
            if ("enums".equalsIgnoreCase(subpkg)) {
                filename = "Enum";
            }
            if ("vo".equalsIgnoreCase(subpkg)) {
                filename = "VO";
            }
            filename = className + filename;
            String fillpath = (packages + "." + subpkg).replaceAll("\\.", "/");
            path = Strings.format("src/main/java/{}/{}.java", fillpath, filename);
        } else {
            String root = "src/main/resources";
            String _pkg = packages.substring(packages.lastIndexOf(".") + 1);
            String filename = tplpath.substring(tplpath.lastIndexOf("/") + 1).replace(".vm", "");
            // The checks run in this order and the first substring match wins, so js is tested
            // before i18n, and a template matching none leaves path empty. For i18n.properties.vm
            // with clazzname status, the path is
            // src/main/resources/public/i18n/bak/status_i18n.properties.
            if (tplpath.contains("menu.sql")) {
                path = Strings.format("sql/{}_{}", clazzname, filename);
            } else if (tplpath.contains("mapper.xml")) {
                filename = className + Strings.toUpperCamelCase(filename);
                path = Strings.format("{}/mapper/{}/{}", root, _pkg, filename);
            } else if (tplpath.contains("html")) {
                path = Strings.format("{}/templates/{}/{}/{}", root, _pkg, clazzname, filename);
            } else if (tplpath.contains("js")) {
                String filepath = Strings.format("{}/{}", clazzname, filename);
                // A js template whose name contains tree is placed flat as tree.<className>.js
                // rather than in the per-class folder.
                if (filename.contains("tree")) {
                    filepath = Strings.format("tree.{}.js", className);
                }
                path = Strings.format("{}/static/assets/{}/{}", root, _pkg, filepath);
            } else if (tplpath.contains("i18n")) {
                path = Strings.format("{}/public/i18n/bak/{}_{}", root, clazzname, filename);
            }
        }
        // Paths are built with forward slashes and switched to the platform separator last;
        // quoteReplacement keeps a backslash separator literal in the replacement.
        return path.replaceAll("/", Matcher.quoteReplacement(File.separator));
    }

    /**
     * 转换实体huaming
     *
     * @param tablename  table名
     * @param prefix     前缀
     * @param autoRemove 自动移除prefix的开关变量value
     */
    private static String icovEntityName(String tablename, String prefix, String autoRemove) {
        // A blank or null name is returned unchanged. The prefix is stripped only when autoRemove
        // is on, in any case, and a prefix is set; what remains is upper-camel-cased.
        if (Strings.isBlank(tablename)) return tablename;
        if ("on".equalsIgnoreCase(autoRemove) && Strings.isNotBlank(prefix)) {
            tablename = Strings.removeStart(tablename, prefix);
        }
        return Strings.toUpperCamelCase(tablename);
    }

    /**
     * Private, so instances come from of; Lombok's NonNull on the parameter adds a null check that
     * rejects a missing config.
     */
    private Generator(@NonNull Map<String, String> config) {
        this.config = config;
    }

    public static Generator of(@NonNull Map<String, String> config) {
        return new Generator(config);
    }

    public TableVO getTableVO() {
        return tableVO;
    }

    /**
     * Replaces the state that create builds; generate overwrites it again.
     */
    public void setTableVO(TableVO tableVO) {
        this.tableVO = tableVO;
    }

    /**
     * A list set here before generate does not last, because merge assigns a new list.
     */
    public void setResult(List<KV<String>> result) {
        this.result = result;
    }
}
