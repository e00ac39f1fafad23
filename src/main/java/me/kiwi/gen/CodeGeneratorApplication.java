/*
 * Starts the Spring Boot application and logs startup diagnostics. Two CommandLineRunner beans run
 * inside SpringApplication.run once the context is ready. One logs the database version through
 * the injected JdbcTemplate. The other logs multipart limits, active profiles, datasource and
 * server settings. After run returns, main logs the datasource URL and local address again by
 * fetching property beans from SpringContextHolder, so that lookup happens only once the context
 * exists.
 */
package me.kiwi.gen;

import me.kiwi.gen.support.SpringContextHolder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.boot.autoconfigure.web.ServerProperties;
import org.springframework.boot.autoconfigure.web.servlet.MultipartProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.Environment;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootApplication
public class CodeGeneratorApplication {

    private static final Logger log = LoggerFactory.getLogger(CodeGeneratorApplication.class);

    @Autowired
    private Environment env;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public static void main(String[] args) {
        SpringApplication.run(CodeGeneratorApplication.class, args);
        showProjectInfo();
    }

    private static void showProjectInfo() {
        ServerProperties serverProperties = SpringContextHolder.getBean(ServerProperties.class);
        DataSourceProperties dataSourceProperties = SpringContextHolder.getBean(DataSourceProperties.class);
        log.warn("====> DataSource：{}", dataSourceProperties.getUrl());
        log.warn("====> run at http://localhost:{}{}", serverProperties.getPort(), serverProperties.getServlet().getContextPath());
    }

    @Bean
    public CommandLineRunner showDbVersion() {
        return args -> {
            // Maps column 1 of each row to a String and takes the first row. get(0) throws if the
            // query returns no rows, and because this runner has no try block, such an exception
            // ends startup.
            String dbvers = jdbcTemplate.query("select version()", (rs, i) -> (String) rs.getObject(1)).get(0);
            log.info("DB version: {}", dbvers);
        };
    }


    @Bean
    CommandLineRunner init() {
        return args -> {
            // Every lookup below sits in one try block. A failure, such as a missing bean named
            // multipartResolver, is logged as a warning and skips the remaining lines instead of
            // stopping startup.
            try {
                log.info("{}", env.getProperty("spring.servlet.multipart.maxFileSize"));
                MultipartProperties multipartProperties = SpringContextHolder.getBean(MultipartProperties.class);
                log.info("multipart: {} {}", multipartProperties.getMaxFileSize(), multipartProperties.getMaxRequestSize());
                log.info("MultipartResolver: {}", SpringContextHolder.getBean("multipartResolver").getClass().getName());

                // With no active profile the array is empty, so the joined string is empty and the
                // property read on the next lines returns null.
                String profiles = String.join(" ", env.getActiveProfiles());
                log.info("{}", profiles);
                log.info("{}", env.getProperty("spring.profiles.active"));

                DataSourceProperties dsProps = SpringContextHolder.getBean(DataSourceProperties.class);
                log.warn("====> DataSource：{}", dsProps.getUrl());
                log.warn("====> DB username: {}", dsProps.getUsername());

                ServerProperties svcProps = SpringContextHolder.getBean(ServerProperties.class);
                log.warn("====> run at http://localhost:{}{}", svcProps.getPort(), svcProps.getServlet().getContextPath());

            } catch (Exception e) {
                log.warn(e.getMessage(), e);
            }
        };
    }
}
