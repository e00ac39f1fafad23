/*
 * TableVO carries one database table's model for code generation: config and template maps, table
 * and class names, its columns, incoming references, header comments and a set of boolean flags.
 * Instances come from the builder, and the flags and primary key are then recomputed from the
 * column list. `icov` runs a caller-supplied callback first and then `reset`, so the flags and
 * `pk` always match the state the callback left behind. `columns` must be non-null before `icov`
 * or `reset` is called. PathIcov turns a package name and class names into output file paths.
 * Column, RefPO and Comments are the nested data carriers.
 */
package me.kiwi.gen.vo;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;
import me.kiwi.gen.ext.KV;
import me.kiwi.gen.kit.Strings;

/**
 * Lombok generates getters and setters for every field, and `chain = true` makes each setter
 * return `this`; `reset` relies on that to chain its setter calls.
 */
@Getter
@Setter
@Accessors(chain = true)
public class TableVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 代码生成忽略的字段 **/
    public static final List<String> BASE_COLUMN_NAMES = Arrays.asList(
            "valid/archived", "deleted", "version", "id_crt", "date_crt", "id_opt", "date_opt");
    /** * 配置 */
    private Map<String, String> config;
    /** * 模板map配置 */
    private Map<String, String> templates;
    /** * 需要忽略的字段名 */
    private List<String> ignoreColumnNames;
    /** * import的包 */
    private Set<String> imports;
    /** * 表名 */
    private String tableName;
    /** 表名 camel, 首字母大写.  ex.BasePlat */
    private String className;
    /** 表名 camel, 首字母小写.  ex.basePlat */
    private String clazzname;
    /**
     * `reset` sets this to the column whose columnKey is "PRI", or to null when no column has that
     * key.
     */
    private Column pk;
    /**
     * This must be non-null when `reset` runs, because it is streamed without a null check.
     */
    private List<Column> columns;
    /**
     * These are references between tables, held as RefPO rows; nothing in this class reads them.
     */
    private List<RefPO> collection;
    private Comments comments;
    private String menuName;
    private String menuPerm;
    private String voKey;
    private String packages;
    private String pathName;
    private PathIcov pathIcov;
    /**
     * These three type flags are overwritten by every `reset`, so values passed to the builder
     * last only until the first `icov` or `reset`.
     */
    private boolean hasBigDecimal;
    private boolean hasEnum;
    private boolean hasDatetime;
    /**
     * `reset` derives hasValid through hasPid from the columns' camel-case attrName values, not
     * from the raw columnName.
     */
    private boolean hasValid;
    private boolean hasVersion;
    private boolean hasDateCrt;
    private boolean hasDateOpt;
    private boolean hasIdCrt;
    private boolean hasIdOpt;
    private boolean hasDeleted;
    private boolean hasPid;
    /**
     * This is true when at least one column has a non-null fkColumnName; an empty column list
     * gives false.
     */
    private boolean hasFk;

    /* ====================================================================== */
    // Derived fields

    protected TableVO reset() {
        // ignoreColumnNames
        this.setIgnoreColumnNames(BASE_COLUMN_NAMES);

        // `reset` first replaces ignoreColumnNames with the shared BASE_COLUMN_NAMES list, which
        // `Arrays.asList` makes fixed-size, so adding to it throws UnsupportedOperationException.
        // The set matching below is exact and case-sensitive. For example, a dataType of
        // "datetime" sets hasDatetime, but "DATETIME" does not.
        Set<String> dataTypes = getColumns().stream().map(col -> col.getDataType()).collect(Collectors.toSet());
        // The setters can be chained only because `@Accessors(chain = true)` makes them return
        // this object.
        this
                .setHasBigDecimal(dataTypes.contains("decimal"))
                .setHasEnum(dataTypes.contains("enum"))
                .setHasDatetime(dataTypes.contains("date") || dataTypes.contains("datetime") || dataTypes.contains("timestamp"));

        // The flags below match attribute names such as "dateCrt", so a column named date_crt
        // counts only if its attrName was already converted to camel case.
        List<String> columnNames = columns.stream().map(Column::getAttrName).collect(Collectors.toList());
        this.setHasValid(columnNames.contains("valid"))
                .setHasVersion(columnNames.contains("version"))
                .setHasDateCrt(columnNames.contains("dateCrt"))
                .setHasDateOpt(columnNames.contains("dateOpt"))
                .setHasIdCrt(columnNames.contains("idCrt"))
                .setHasIdOpt(columnNames.contains("idOpt"))
                .setHasDeleted(columnNames.contains("deleted"))
                .setHasPid(columnNames.contains("pid"))
                .setHasFk(
                        columns.stream().map(col -> Objects.nonNull(col.getFkColumnName()))
                                .reduce(false, (a, b) -> a | b));

        // pk
        Map<String, Column> keymap = getColumns().stream().filter(col -> Strings.contains("PRI/UNI/MUL", col.getColumnKey()))
                .collect(Collectors.toMap(Column::getColumnKey, Function.identity(), (k1, k2) -> k2, LinkedHashMap::new));
        // The key map comes from `toMap` with the merge `(k1, k2) -> k2`, so when two columns
        // share a key the later one wins. With a two-column primary key, the second "PRI" column
        // becomes pk. When no column qualifies, pk is null.
        Column pk = keymap.containsKey("PRI") ? keymap.get("PRI") : null;
        this.setPk(pk);

        // It returns this so `icov` and other callers can keep chaining.
        return this;
    }

    /** Run the callable, then reset(). 流式反转填充vo(语义化) */
    public TableVO icov(IcovCallable callable) {
        // The callback runs before `reset` so the recomputed flags and pk see whatever it changed.
        // If it throws, `reset` is skipped and the derived fields keep their old values.
        callable.run();
        this.reset();
        return this;
    }

    /**
     * This is the no-argument callback taken by `icov`. Its `run` declares no checked exceptions,
     * so a lambda passed here cannot throw them.
     */
    @FunctionalInterface
    public interface IcovCallable {
        void run();
    }

    /* ====================================================================== */
    // Builders

    TableVO(Map<String, String> config, Map<String, String> templates, List<String> ignoreColumnNames, Set<String> imports, String tableName, String className, String clazzname, Column pk, List<Column> columns, List<RefPO> collection, Comments comments, String menuName, String menuPerm, String voKey, String packages, String pathName, PathIcov pathIcov, boolean hasBigDecimal, boolean hasEnum, boolean hasDatetime, boolean hasValid, boolean hasVersion, boolean hasDateCrt, boolean hasDateOpt, boolean hasIdCrt, boolean hasIdOpt, boolean hasDeleted, boolean hasPid, boolean hasFk) {
        // The constructor stores every argument reference as given, with no copies, so later
        // changes to the caller's maps, sets or lists show through this object.
        this.config = config;
        this.templates = templates;
        this.ignoreColumnNames = ignoreColumnNames;
        this.imports = imports;
        this.tableName = tableName;
        this.className = className;
        this.clazzname = clazzname;
        this.pk = pk;
        this.columns = columns;
        this.collection = collection;
        this.comments = comments;
        this.menuName = menuName;
        this.menuPerm = menuPerm;
        this.voKey = voKey;
        this.packages = packages;
        this.pathName = pathName;
        this.pathIcov = pathIcov;
        this.hasBigDecimal = hasBigDecimal;
        this.hasEnum = hasEnum;
        this.hasDatetime = hasDatetime;
        this.hasValid = hasValid;
        this.hasVersion = hasVersion;
        this.hasDateCrt = hasDateCrt;
        this.hasDateOpt = hasDateOpt;
        this.hasIdCrt = hasIdCrt;
        this.hasIdOpt = hasIdOpt;
        this.hasDeleted = hasDeleted;
        this.hasPid = hasPid;
        this.hasFk = hasFk;
    }

    /**
     * `builder()` is the public way to create instances from outside this package, since both
     * constructors are package-private.
     */
    public static TableVOBuilder builder() {
        return new TableVOBuilder();
    }

    /**
     * Each builder method stores its argument and returns the builder. Fields that are never set
     * stay null, or false for the flags, when `build` runs.
     */
    public static class TableVOBuilder {
        private Map<String, String> config;
        private Map<String, String> templates;
        private List<String> ignoreColumnNames;
        private Set<String> imports;
        private String tableName;
        private String className;
        private String clazzname;
        private Column pk;
        private List<Column> columns;
        private List<RefPO> collection;
        private Comments comments;
        private String menuName;
        private String menuPerm;
        private String voKey;
        private String packages;
        private String pathName;
        private PathIcov pathIcov;
        private boolean hasBigDecimal;
        private boolean hasEnum;
        private boolean hasDatetime;
        private boolean hasValid;
        private boolean hasVersion;
        private boolean hasDateCrt;
        private boolean hasDateOpt;
        private boolean hasIdCrt;
        private boolean hasIdOpt;
        private boolean hasDeleted;
        private boolean hasPid;
        private boolean hasFk;

        /**
         * This constructor is package-private, so other packages must go through
         * `TableVO.builder()`.
         */
        TableVOBuilder() {
        }

        public TableVOBuilder config(Map<String, String> config) {
            this.config = config;
            return this;
        }

        public TableVOBuilder templates(Map<String, String> templates) {
            this.templates = templates;
            return this;
        }

        public TableVOBuilder ignoreColumnNames(List<String> ignoreColumnNames) {
            this.ignoreColumnNames = ignoreColumnNames;
            return this;
        }

        public TableVOBuilder imports(Set<String> imports) {
            this.imports = imports;
            return this;
        }

        public TableVOBuilder tableName(String tableName) {
            this.tableName = tableName;
            return this;
        }

        public TableVOBuilder className(String className) {
            this.className = className;
            return this;
        }

        public TableVOBuilder clazzname(String clazzname) {
            this.clazzname = clazzname;
            return this;
        }

        public TableVOBuilder pk(Column pk) {
            this.pk = pk;
            return this;
        }

        public TableVOBuilder columns(List<Column> columns) {
            this.columns = columns;
            return this;
        }

        public TableVOBuilder collection(List<RefPO> collection) {
            this.collection = collection;
            return this;
        }

        public TableVOBuilder comments(Comments comments) {
            this.comments = comments;
            return this;
        }

        public TableVOBuilder menuName(String menuName) {
            this.menuName = menuName;
            return this;
        }

        public TableVOBuilder menuPerm(String menuPerm) {
            this.menuPerm = menuPerm;
            return this;
        }

        public TableVOBuilder voKey(String voKey) {
            this.voKey = voKey;
            return this;
        }

        public TableVOBuilder packages(String packages) {
            this.packages = packages;
            return this;
        }

        public TableVOBuilder pathName(String pathName) {
            this.pathName = pathName;
            return this;
        }

        public TableVOBuilder pathIcov(PathIcov pathIcov) {
            this.pathIcov = pathIcov;
            return this;
        }

        public TableVOBuilder hasBigDecimal(boolean hasBigDecimal) {
            this.hasBigDecimal = hasBigDecimal;
            return this;
        }

        public TableVOBuilder hasEnum(boolean hasEnum) {
            this.hasEnum = hasEnum;
            return this;
        }

        public TableVOBuilder hasDatetime(boolean hasDatetime) {
            this.hasDatetime = hasDatetime;
            return this;
        }

        public TableVOBuilder hasValid(boolean hasValid) {
            this.hasValid = hasValid;
            return this;
        }

        public TableVOBuilder hasVersion(boolean hasVersion) {
            this.hasVersion = hasVersion;
            return this;
        }

        public TableVOBuilder hasDateCrt(boolean hasDateCrt) {
            this.hasDateCrt = hasDateCrt;
            return this;
        }

        public TableVOBuilder hasDateOpt(boolean hasDateOpt) {
            this.hasDateOpt = hasDateOpt;
            return this;
        }

        public TableVOBuilder hasIdCrt(boolean hasIdCrt) {
            this.hasIdCrt = hasIdCrt;
            return this;
        }

        public TableVOBuilder hasIdOpt(boolean hasIdOpt) {
            this.hasIdOpt = hasIdOpt;
            return this;
        }

        public TableVOBuilder hasDeleted(boolean hasDeleted) {
            this.hasDeleted = hasDeleted;
            return this;
        }

        public TableVOBuilder hasPid(boolean hasPid) {
            this.hasPid = hasPid;
            return this;
        }

        public TableVOBuilder hasFk(boolean hasFk) {
            this.hasFk = hasFk;
            return this;
        }

        /**
         * The arguments must keep the constructor's parameter order. Swapping two booleans or two
         * Strings of the same type still compiles but fills the wrong fields.
         */
        public TableVO build() {
            return new TableVO(config, templates, ignoreColumnNames, imports, tableName, className, clazzname, pk, columns, collection, comments, menuName, menuPerm, voKey, packages, pathName, pathIcov, hasBigDecimal, hasEnum, hasDatetime, hasValid, hasVersion, hasDateCrt, hasDateOpt, hasIdCrt, hasIdOpt, hasDeleted, hasPid, hasFk);
        }

        /**
         * This prints every field, including the whole columns list through each Column's own
         * toString.
         */
        public String toString() {
            return "TableVO.TableVOBuilder(config=" + this.config + ", templates=" + this.templates + ", ignoreColumnNames=" + this.ignoreColumnNames + ", imports=" + this.imports + ", tableName=" + this.tableName + ", className=" + this.className + ", clazzname=" + this.clazzname + ", pk=" + this.pk + ", columns=" + this.columns + ", collection=" + this.collection + ", comments=" + this.comments + ", menuName=" + this.menuName + ", menuPerm=" + this.menuPerm + ", voKey=" + this.voKey + ", packages=" + this.packages + ", pathName=" + this.pathName + ", pathIcov=" + this.pathIcov + ", hasBigDecimal=" + this.hasBigDecimal + ", hasEnum=" + this.hasEnum + ", hasDatetime=" + this.hasDatetime + ", hasValid=" + this.hasValid + ", hasVersion=" + this.hasVersion + ", hasDateCrt=" + this.hasDateCrt + ", hasDateOpt=" + this.hasDateOpt + ", hasIdCrt=" + this.hasIdCrt + ", hasIdOpt=" + this.hasIdOpt + ", hasDeleted=" + this.hasDeleted + ", hasPid=" + this.hasPid + ", hasFk=" + this.hasFk + ")";
        }
    }

    /* ====================================================================== */
    // Internal classes

    public enum Path {
        /**
         * Each constant holds a project-relative root directory that PathIcov puts in front of its
         * template.
         */
        java("src/main/java"), resources("src/main/resources"),
        sql("sql");

        private String path;

        Path(String path) {
            this.path = path;
        }

        public String path() {
            return path;
        }

    }

    /**
     * Each constant pairs a root Path with a file path template whose brace placeholders `get`
     * fills.
     */
    public enum PathIcov {
        java(Path.java, "/{path}/{filename}.java"),
        mapper(Path.resources, "/mapper/{shortpath}/{className}Mapper.xml"),
        html(Path.resources, "/templates/{shortpath}/{classInstName}/{filename}.html"),
        js(Path.resources, "/static/assets/js/{shortpath}/{classInstName}/{filename}.js"),
        sql(Path.sql, "/{classInstName}_menu.sql");

        private Path root;
        private String path;

        /**
         * Take `get("me.kiwi.sys", "BasePlat", "basePlat", "BasePlat")` on `mapper`. Here
         * shortpath is "sys", path is "me/kiwi/sys", and the template handed to Strings.pretty is
         * "src/main/resources/mapper/{shortpath}/{className}Mapper.xml".
         */
        public String get(String pkg, String className, String classInstName, String filename) {
            // When pkg has no dot, lastIndexOf returns -1 and +1 makes it 0, so shortpath is the
            // whole package. A null pkg throws NullPointerException.
            String shortpath = pkg.substring(pkg.lastIndexOf(".") + 1);
            // The dot is escaped because replaceAll takes a regex, where a bare "." would match
            // every character.
            String path = pkg.replaceAll("\\.", "/");
            KV<String> kv = KV.createSKV()
                    .add("path", path)
                    .add("shortpath", shortpath)
                    .add("className", className)
                    .add("classInstName", classInstName)
                    .add("filename", filename);
            // fill the placeholders of this entry's path template
            return Strings.pretty(root.path() + this.path, kv);
        }

        /**
         * This returns the root directory that `get` puts in front of this entry's template.
         */
        public Path root() {
            return root;
        }

        /**
         * This returns the raw template with its placeholders still unfilled.
         */
        public String path() {
            return path;
        }

        PathIcov(Path root, String path) {
            this.root = root;
            this.path = path;
        }
    }

    /**
     * Column is one table column. `reset` reads its dataType for the type flags, attrName for the
     * field flags, columnKey for pk and fkColumnName for hasFk.
     */
    @Getter
    @Setter
    @Accessors(chain = true)
    @Builder
    public static class Column implements Serializable {
        private static final long serialVersionUID = 1L;

        /* ====================================================================== */
        // Fields

        private String attrType;
        /**
         * `reset` matches this against names such as "valid", "dateCrt" and "pid".
         */
        private String attrName;
        /** 备注注释 **/
        private String anno;
        private String columnName;
        /**
         * `reset` compares this against lower-case type names such as "decimal", "enum", "date",
         * "datetime" and "timestamp".
         */
        private String dataType;
        private String extra;
        /** "PRI/UNI/MUL" */
        private String columnKey;
        private String comment;
        /**
         * This is a boxed Integer, so it may be null when no ordinal was given.
         */
        private Integer ordinal;
        private String tableName;
        private String tableCatalog;
        private String tableSchema;
        /* ---------------
        从表才有的字段
        --------------- */
        // 引用关系表名和字段名(被引用表名和主键字段名)
        private String refTableSchema;
        /**
         * The referenced table name and column are paired with refTableSchema above.
         */
        private String refTableName;
        private String refColumnName;
        // foreign key
        private String fkTableName;
        /**
         * A non-null value here is all `reset` checks when it sets hasFk on the owning TableVO.
         */
        private String fkColumnName;
        private String fkComment;
        private String fkColumnKey;
        private String fkDataType;
        private String fkClassName;
        private String fkClazzname;
        private String fkAttrType;
        private String fkAttrName;

        // original db fields
        private Map<String, Object> raw;

        /**
         * These constant names are plain identifiers. They include columnComment and
         * fkColumnComment, while this class's fields are named comment and fkComment.
         */
        public enum COLS { columnComment, columnKey, columnName, dataType, extra, fkColumnComment, fkColumnKey, fkColumnName, fkDataType, fkTableName, ordinal, refColumnName, refTableName, refTableSchema, tableCatalog, tableName, tableSchema }

    }

    /**
     * RefPO is one reference row held in TableVO.collection, linking tableName.columnName to
     * refTableName.refColumnName along with the generated class and attribute names.
     */
    @Getter
    @Setter
    @Accessors(chain = true)
    @Builder
    public static class RefPO {
        private String tableName;
        private String columnName;
        private String refTableName;
        private String refColumnName;
        private String className;
        private String attrName;
        private String attrNameCamelUpper;

        /**
         * These constants list the four link fields, without the class or attribute names.
         */
        public enum COLS {tableName, columnName, refTableName, refColumnName}
    }

    /**
     * Comments holds the header details for generated files. Every field is a plain String, so
     * datetime keeps whatever text form the caller supplied.
     */
    @Getter
    @Setter
    @Accessors(chain = true)
    @Builder
    public static class Comments {
        private String author;
        private String email;
        private String datetime;
        private String comment;
    }

}
