/*
 * Maps one row of the zjn_module table through xUtils' annotation-driven database layer: the
 * class-level Table annotation names the table, and each Column annotation binds a field to a
 * column of the same name. db_id is the row key and is kept apart from id, which is stored as an
 * ordinary column. The accessors read and write the fields directly with no conversion or checks,
 * and toString renders every field for log output.
 */
package cn.ixnetec.solar.zjn.database.dto;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "zjn_module")
public class ModuleDTO {
    /**
     * Marked isId, so this int is the primary key; with autoGen left at its default, xUtils fills
     * it on insert, so a freshly built object can carry 0 here until it is saved.
     */
    @Column(isId=true, name="db_id")
    private int db_id;
    /**
     * id is a plain column with no unique constraint declared, so two rows may hold the same id
     * value and lookups by id must allow for more than one result.
     */
    @Column(name = "id") private int id;
    @Column(name = "name") private String name;
    @Column(name = "sort") private int sort;
    @Column(name = "icon") private String icon;
    @Column(name = "type") private String type;
    @Column(name = "lang") private String lang;

    /**
     * The is_* flags, area, to_type and to_type_url are held as Strings rather than booleans or
     * enums, so callers compare them against the stored text, and a missing value reads back as
     * null.
     */
    @Column(name = "is_visible")
    private String is_visible;
    @Column(name = "is_share")
    private String is_share;
    @Column(name = "is_comment")
    private String is_comment;
    @Column(name = "is_goto_value")
    private String is_goto_value;

    @Column(name = "area")
    private String area;
    @Column(name = "is_more")
    private String is_more;
    @Column(name = "to_type")
    private String to_type;
    @Column(name = "to_type_url")
    private String to_type_url;
    /**
     * Unlike the String columns, an unset mcategory is 0, never null, so 0 cannot be told apart
     * from a missing value.
     */
    @Column(name = "mcategory")
    private int mcategory;

    public void setDb_id(int db_id) {
        this.db_id = db_id;
    }

    public int getDb_id() {
        return db_id;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getIs_visible() {
        return is_visible;
    }

    public void setIs_visible(String is_visible) {
        this.is_visible = is_visible;
    }

    public String getIs_share() {
        return is_share;
    }

    public void setIs_share(String is_share) {
        this.is_share = is_share;
    }

    public String getIs_comment() {
        return is_comment;
    }

    public void setIs_comment(String is_comment) {
        this.is_comment = is_comment;
    }

    public void setIs_more(String is_more) {
        this.is_more = is_more;
    }

    public String getIs_more() {
        return is_more;
    }

    public void setTo_type(String to_type) {
        this.to_type = to_type;
    }

    public String getTo_type() {
        return to_type;
    }

    public void setTo_type_url(String to_type_url) {
        this.to_type_url = to_type_url;
    }

    public String getTo_type_url() {
        return to_type_url;
    }

    public int getMcategory() {
        return mcategory;
    }

    public void setMcategory(int mcategory) {
        this.mcategory = mcategory;
    }

    public String getIs_goto_value() {
        return is_goto_value;
    }

    public void setIs_goto_value(String is_goto_value) {
        this.is_goto_value = is_goto_value;
    }

    @Override
    public String toString() {
        // String fields are printed in single quotes and numeric ones bare, so a null name prints
        // as name='null' while an unset sort prints sort=0.
        return "ModuleDTO{" +
                "db_id=" + db_id +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", sort=" + sort +
                ", icon='" + icon + '\'' +
                ", type='" + type + '\'' +
                ", lang='" + lang + '\'' +
                ", is_visible='" + is_visible + '\'' +
                ", is_share='" + is_share + '\'' +
                ", is_comment='" + is_comment + '\'' +
                ", is_goto_value='" + is_goto_value + '\'' +
                ", area='" + area + '\'' +
                ", is_more='" + is_more + '\'' +
                ", to_type='" + to_type + '\'' +
                ", to_type_url='" + to_type_url + '\'' +
                ", mcategory=" + mcategory +
                '}';
    }
}
