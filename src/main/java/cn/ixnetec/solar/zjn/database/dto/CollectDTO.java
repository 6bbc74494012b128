/*
 * Row of the zjn_collect table and item of the collect_get_list reply; db_id is the local key,
 * while id, content_id and project_id come from the data.
 */
package cn.ixnetec.solar.zjn.database.dto;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "zjn_collect")
public class CollectDTO {
    @Column(isId=true, name="db_id")
    private int db_id;
    @Column(name = "id") private int id;
    @Column(name = "content_id") private int content_id;
    @Column(name = "project_id") private int project_id;
    /**
     * JSON of the favourited ContentDTO; CollectActivity treats an empty value or the text "null"
     * as no content.
     */
    @Column(name = "serialize_json_str") private String serialize_json_str;
    @Column(name = "create_time") private String create_time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getContent_id() {
        return content_id;
    }

    public String getSerialize_json_str() {
        return serialize_json_str;
    }

    public String getCreate_time() {
        return create_time;
    }
}
