/*
 * Lists tables and their metadata with queries taken from GenDatabaseProp, then generates source
 * files per table and packs them into an in-memory zip. generate drives the flow: for each name it
 * reads table info, columns and keys, and hands them to a Generator built from the current config
 * map. It then flattens every resulting file into one list for zip.
 */
package me.kiwi.gen.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import me.kiwi.gen.ext.BaseService;
import me.kiwi.gen.ext.GenDatabaseProp;
import me.kiwi.gen.ext.Generator;
import me.kiwi.gen.ext.KV;
import me.kiwi.gen.vo.TableInfo;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GeneratorServiceImpl extends BaseService implements GeneratorService {// NOSONAR
    private static final Logger log = LoggerFactory.getLogger(GeneratorServiceImpl.class);

    @Autowired
    protected GenDatabaseProp dqls;

    @Autowired
    protected ConfigService configService;

    @Override
    public List<Map<String, Object>> list() {
        return jdbcTemplate.queryForList(dqls.getTable().getList());
    }

    @Override
    public byte[] generate(String[] tableNames) {
        // The config map is queried again for each table name, so a config change made between
        // tables is seen by the later tables in the same run.
        List<KV<String>> list = Arrays.asList(tableNames).stream()
                .map(tableName -> Generator.of(configService.queryConfigMap())
                        .generate(selectTableInfo(tableName), selectColumns(tableName), selectKeyCollection(tableName)))
                .flatMap(x -> x.stream()).collect(Collectors.toList());

        return zip(list);
    }

    @Override
    public TableInfo selectTableInfo(final String tableName) {
        // queryForObject needs exactly one row, so an unknown table name throws
        // EmptyResultDataAccessException instead of returning null. The configured query must
        // alias its columns tableName, engine, tableComment and createTime.
        return jdbcTemplate.queryForObject(dqls.getTable().getInfo(), (rs, row) -> {
            return new TableInfo()
                        .setTableName(rs.getString("tableName"))
                        .setEngine(rs.getString("engine"))
                        .setTableComment(rs.getString("tableComment"))
                        .setCreateTime(rs.getDate("createTime"))
                ;
            },// end of row map
            tableName);// end of queryForObject
    }

    @Override
    public List<Map<String, Object>> selectColumns(final String tableName) {
        return jdbcTemplate.queryForList(dqls.getColumn().getList(), tableName);
    }

    @Override
    public List<Map<String, Object>> selectKeyCollection(final String tableName) {
        return jdbcTemplate.queryForList(dqls.getColumn().getKeys(), tableName);
    }

    @Override
    public List<Map<String, Object>> selectEnumTypes(final String tableName) {
        // Binds the table name with a trailing % appended, as the only parameter of the configured
        // enum query.
        return jdbcTemplate.queryForList(dqls.getEnums(), tableName + "%");
    }

    private byte[] zip(List<KV<String>> list) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(os);
        for (KV<String> kv : list) {
            String filename = kv.get("filename");
            log.info(filename);
            try {
                // A repeated filename makes putNextEntry throw ZipException, which is logged here;
                // that file is skipped and the remaining files are still written.
                zip.putNextEntry(new ZipEntry(filename));
                IOUtils.write(kv.get("content"), zip, StandardCharsets.UTF_8);
                zip.closeEntry();
            } catch (IOException e) {
                log.error("Fail render template: {}", kv.get("tablename"));
            }
        }
        // Closing finishes the archive by writing its central directory, so reading os before this
        // would give an incomplete zip.
        IOUtils.closeQuietly(zip);
        return os.toByteArray();
    }
}
