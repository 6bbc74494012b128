/*
 * Profile row in zjn_userinfo with username, realname, thumbnail and type, all settable.
 * CCApplication keeps one instance in memory; setUserinfo replaces only that cached copy, while
 * getUserinfo reloads from ZDB when the cache is null.
 */
package cn.ixnetec.solar.zjn.database.dto;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "zjn_userinfo")
public class UserInfoDTO {
    @Column(isId=true, name="db_id")
    private int db_id;
    /**
     * username and type also appear in TokenDTO, but the two are separate tables updated by
     * separate setters in CCApplication.
     */
    @Column(name = "username") private String username;
    @Column(name = "realname") private String realname;
    @Column(name = "thumbnail") private String thumbnail;
    @Column(name = "type") private String type;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
