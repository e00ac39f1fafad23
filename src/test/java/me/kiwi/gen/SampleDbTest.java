package me.kiwi.gen;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.jdbc.Sql;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.transaction.annotation.Transactional;

/**
 * The sample tables t_demo_dept and t_demo_user, and the seeded settings; each test's changes are rolled back.
 */
@SpringBootTest
@AutoConfigureMockMvc
@Transactional
@Sql({"/sample.sql", "/data.sql"})
public abstract class SampleDbTest {

    // Requests run without a server, and the class-level @Transactional rolls each test back, so
    // tests can change settings.
    @Autowired
    protected MockMvc mvc;
}
