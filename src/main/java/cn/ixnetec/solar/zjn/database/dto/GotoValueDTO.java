/*
 * Row of the zjn_goto_value table holding one username and password pair as plain Strings, each
 * with a getter and setter, plus db_id as the local key; this class applies no encoding to either
 * value.
 */
package cn.ixnetec.solar.zjn.database.dto;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "zjn_goto_value")
public class GotoValueDTO {
    @Column(isId=true, name="db_id")
    private int db_id;
    @Column(name = "username") private String username;
    @Column(name = "password") private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
