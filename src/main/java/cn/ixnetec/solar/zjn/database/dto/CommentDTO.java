/*
 * Row of the zjn_comment table, with db_id as a local primary key separate from the id carried in
 * the data. quote_id and create_time are read-only here, while id and type can also be set.
 */
package cn.ixnetec.solar.zjn.database.dto;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "zjn_comment")
public class CommentDTO {
    @Column(isId=true, name="db_id")
    private int db_id;
    @Column(name = "id") private int id;
    @Column(name = "quote_id") private int quote_id;
    /**
     * type is an int here, whereas ContentDTO keeps its type as a String.
     */
    @Column(name = "type") private int type;
    @Column(name = "content") private String content;
    @Column(name = "create_time") private String create_time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getQuote_id() {
        return quote_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }
}
