/*
 * Login token row in zjn_token, cached by CCApplication. Its token string is compared with "guest"
 * by isLogin and appended to URLs by getWrapTokenUrl. CCApplication.setToken writes the whole
 * object through ZDB.updateToken.
 */
package cn.ixnetec.solar.zjn.database.dto;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "zjn_token")
public class TokenDTO {
    @Column(isId=true, name="db_id")
    private int db_id;
    @Column(name = "token") private String token;
    @Column(name = "username") private String username;
    @Column(name = "type") private String type;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
