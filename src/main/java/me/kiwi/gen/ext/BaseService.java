/*
 * Base class for services that need an injected JdbcTemplate for SQL access.
 */
package me.kiwi.gen.ext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

public class BaseService {

  @Autowired
  protected JdbcTemplate jdbcTemplate;

}
