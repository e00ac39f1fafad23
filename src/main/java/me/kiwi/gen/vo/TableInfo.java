/*
 * Holds one table's metadata; each setter returns this, so several fields can be set in one
 * chained expression.
 */
package me.kiwi.gen.vo;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
public class TableInfo {

    private String tableName;
    private String engine;
    private String tableComment;
    private Date createTime;
}
