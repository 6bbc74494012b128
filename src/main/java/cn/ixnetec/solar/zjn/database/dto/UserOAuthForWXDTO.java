/*
 * Row of zjn_oauth_wx keeping one WeChat login: token fields with getters only, then profile
 * fields that can also be set. The privilege list has no @Column, so only the joined
 * privilegeString is stored, and setPrivilege is the only code shown that keeps the two in step.
 */
package cn.ixnetec.solar.zjn.database.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "zjn_oauth_wx")
public class UserOAuthForWXDTO {
    @Column(isId=true, name="db_id")
    private int db_id;
    @Column(name = "access_token") private String access_token;
    @Column(name = "expires_in") private String expires_in;
    /**
     * Gson reads the JSON key refresh_token into this field, while the database column keeps the
     * name refersh_token; renaming either side changes which key or column is used.
     */
    @SerializedName("refresh_token")
    @Column(name = "refersh_token") private String refersh_token;
    @Column(name = "openid") private String openid;
    @Column(name = "scope") private String scope;
    @Column(name = "unionid") private String unionid;
    @Column(name = "nickname") private String nickname;
    @Column(name = "sex") private String sex;
    @Column(name = "language") private String language;
    @Column(name = "country") private String country;
    @Column(name = "province") private String province;
    @Column(name = "city") private String city;
    @Column(name = "headimgurl") private String headimgurl;
    /**
     * WeChat answers the privileges as a JSON array; the table keeps them joined by commas.
     */
    private List<String> privilege;
    /**
     * Stored form of privilege, read back through getPrivilegeToString.
     */
    @Column(name = "privilege") private String privilegeString;

    public String getAccess_token() {
        return access_token;
    }

    public String getExpires_in() {
        return expires_in;
    }

    public String getRefersh_token() {
        return refersh_token;
    }

    public String getOpenid() {
        return openid;
    }

    public String getScope() {
        return scope;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    /**
     * Holds only what was set or parsed; loading a row from the table fills privilegeString, not
     * this list.
     */
    public List<String> getPrivilege() {
        return privilege;
    }

    public void setPrivilege(List<String> privilege) {
        this.privilege = privilege;
        // Example: ["A","B"] becomes "A,B", an empty list becomes "", and null sets the stored
        // string to null.
        this.privilegeString = privilege == null ? null : android.text.TextUtils.join(",", privilege);
    }

    /**
     * Returns the stored joined text, not a fresh join of the current list.
     */
    public String getPrivilegeToString() {
        return privilegeString;
    }
}
