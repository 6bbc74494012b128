/*
 * Row of the zjn_content table describing one piece of content, and also the shape CollectActivity
 * parses from each favourite's saved JSON. A ContentDTO made with new has every String field null,
 * and CollectActivity falls back to that when no JSON was saved. Only id, type, title, to_home and
 * to_recommend have setters; the other fields can only be set by code that writes fields directly.
 */
package cn.ixnetec.solar.zjn.database.dto;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "zjn_content")
public class ContentDTO {
    @Column(isId=true, name="db_id")
    private int db_id;
    @Column(name = "id") private int id;
    @Column(name = "module_id") private int module_id;
    @Column(name = "module_name") private String module_name;
    @Column(name = "type") private String type;
    @Column(name = "title") private String title;
    @Column(name = "content_text") private String content_text;
    /**
     * Three separate thumbnail columns are kept rather than a list, and each getter returns null
     * on an empty instance.
     */
    @Column(name = "thumbnail1") private String thumbnail1;
    @Column(name = "thumbnail2") private String thumbnail2;
    @Column(name = "thumbnail3") private String thumbnail3;
    @Column(name = "create_time") private String create_time;
    @Column(name = "lang") private String lang;
    /**
     * The is_ and to_ flags are kept as Strings, not booleans; CollectActivity forwards is_share
     * and is_comment unchanged as String extras.
     */
    @Column(name = "is_visible") private String is_visible;
    @Column(name = "is_delete") private String is_delete;
    @Column(name = "is_share") private String is_share;
    @Column(name = "is_comment") private String is_comment;
    @Column(name = "is_show_content") private String is_show_content;
    /**
     * Unlike the other flags, to_home and to_recommend can only be written through this class, not
     * read.
     */
    @Column(name = "to_home") private String to_home;
    @Column(name = "to_recommend") private String to_recommend;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getModule_name() {
        return module_name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent_text() {
        return content_text;
    }

    public String getThumbnail1() {
        return thumbnail1;
    }

    public String getThumbnail2() {
        return thumbnail2;
    }

    public String getThumbnail3() {
        return thumbnail3;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getLang() {
        return lang;
    }

    public String getIs_visible() {
        return is_visible;
    }

    public String getIs_delete() {
        return is_delete;
    }

    public String getIs_share() {
        return is_share;
    }

    public String getIs_comment() {
        return is_comment;
    }

    public String getIs_show_content() {
        return is_show_content;
    }

    public void setTo_home(String to_home) {
        this.to_home = to_home;
    }

    public void setTo_recommend(String to_recommend) {
        this.to_recommend = to_recommend;
    }
}
