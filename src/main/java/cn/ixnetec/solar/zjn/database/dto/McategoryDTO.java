/*
 * Module category row in zjn_mcategory, filled from the mcategory_list reply; CircleMoreActivity
 * shows getName as each block's title and passes getId to CircleMoreInstances.init.
 */
package cn.ixnetec.solar.zjn.database.dto;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "zjn_mcategory")
public class McategoryDTO {
    @Column(isId=true, name="db_id")
    private int db_id;
    @Column(name = "id") private int id;
    @Column(name = "name") private String name;
    /**
     * sort and lang are stored with the row, but only lang has a getter.
     */
    @Column(name = "sort") private int sort;
    @Column(name = "lang") private String lang;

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

    public String getLang() {
        return lang;
    }
}
