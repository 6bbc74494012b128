package cn.ixnetec.solar.zjn.database.dto;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Row of the zjn_enjoylife table pairing a title and second_title with an image_url and a link
 * url, tagged with a lang value. db_id is the local key and id comes from the data.
 */
@Table(name = "zjn_enjoylife")
public class EnjoyLifeDTO {
    @Column(isId=true, name="db_id")
    private int db_id;
    @Column(name = "id") private int id;
    @Column(name = "title") private String title;
    @Column(name = "second_title") private String second_title;
    @Column(name = "image_url") private String image_url;
    /**
     * Both addresses are plain Strings, and nothing in this class checks them.
     */
    @Column(name = "url") private String url;
    @Column(name = "lang") private String lang;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSecond_title() {
        return second_title;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getUrl() {
        return url;
    }

    public String getLang() {
        return lang;
    }
}
