/*
 * Row of zjn_oauth_qq keeping one QQ login, with the login result fields first and the profile
 * fields after. Field names equal their column names. The login fields have only getters, while
 * each profile field has both a getter and a setter, so the profile can be filled or updated one
 * value at a time after login.
 */
package cn.ixnetec.solar.zjn.database.dto;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "zjn_oauth_qq")
public class UserOAuthForQQDTO {
    /**
     * db_id is the local primary key; openid is an ordinary column.
     */
    @Column(isId=true, name="db_id")
    private int db_id;
    /**
     * access_token, expires_in and openid are Strings, the same types
     * CCApplication.initOpenidAndToken takes for the token, expiry and openid.
     */
    @Column(name = "openid") private String openid;
    @Column(name = "access_token") private String access_token;
    @Column(name = "pay_token") private String pay_token;
    /**
     * expires_in is text, not a number, so any expiry arithmetic needs parsing by the caller.
     */
    @Column(name = "expires_in") private String expires_in;
    @Column(name = "pf") private String pf;
    @Column(name = "pfkey") private String pfkey;
    /**
     * The three cost fields are Strings too, and nothing in this class reads them as numbers.
     */
    @Column(name = "login_cost") private String login_cost;
    @Column(name = "query_authority_cost") private String query_authority_cost;
    @Column(name = "authority_cost") private String authority_cost;
    /**
     * is_lost starts the profile group; from here on, each field has a setter as well as a getter.
     */
    @Column(name = "is_lost") private String is_lost;
    @Column(name = "nickname") private String nickname;
    /**
     * gender, province and city are free text, kept as received.
     */
    @Column(name = "gender") private String gender;
    @Column(name = "province") private String province;
    @Column(name = "city") private String city;
    /**
     * Five separate image address columns are kept side by side, and choosing one is up to the
     * caller.
     */
    @Column(name = "figureurl") private String figureurl;
    @Column(name = "figureurl_1") private String figureurl_1;
    @Column(name = "figureurl_2") private String figureurl_2;
    @Column(name = "figureurl_qq_1") private String figureurl_qq_1;
    @Column(name = "figureurl_qq_2") private String figureurl_qq_2;
    /**
     * The vip and level fields are all Strings, including ones that look like flags or numbers, so
     * any comparison is on text.
     */
    @Column(name = "is_yellow_vip") private String is_yellow_vip;
    @Column(name = "vip") private String vip;
    @Column(name = "yellow_vip_level") private String yellow_vip_level;
    @Column(name = "level") private String level;
    @Column(name = "is_yellow_year_vip") private String is_yellow_year_vip;

    public String getOpenid() {
        return openid;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getPay_token() {
        return pay_token;
    }

    public String getExpires_in() {
        return expires_in;
    }

    public String getPf() {
        return pf;
    }

    public String getPfkey() {
        return pfkey;
    }

    public String getLogin_cost() {
        return login_cost;
    }

    public String getQuery_authority_cost() {
        return query_authority_cost;
    }

    public String getAuthority_cost() {
        return authority_cost;
    }

    public String getIs_lost() {
        return is_lost;
    }

    /**
     * Setters only assign the field; saving the change needs a separate database write.
     */
    public void setIs_lost(String is_lost) {
        this.is_lost = is_lost;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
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

    public String getFigureurl() {
        return figureurl;
    }

    public void setFigureurl(String figureurl) {
        this.figureurl = figureurl;
    }

    public String getFigureurl_1() {
        return figureurl_1;
    }

    public void setFigureurl_1(String figureurl_1) {
        this.figureurl_1 = figureurl_1;
    }

    public String getFigureurl_2() {
        return figureurl_2;
    }

    public void setFigureurl_2(String figureurl_2) {
        this.figureurl_2 = figureurl_2;
    }

    public String getFigureurl_qq_1() {
        return figureurl_qq_1;
    }

    public void setFigureurl_qq_1(String figureurl_qq_1) {
        this.figureurl_qq_1 = figureurl_qq_1;
    }

    public String getFigureurl_qq_2() {
        return figureurl_qq_2;
    }

    public void setFigureurl_qq_2(String figureurl_qq_2) {
        this.figureurl_qq_2 = figureurl_qq_2;
    }

    public String getIs_yellow_vip() {
        return is_yellow_vip;
    }

    public void setIs_yellow_vip(String is_yellow_vip) {
        this.is_yellow_vip = is_yellow_vip;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getYellow_vip_level() {
        return yellow_vip_level;
    }

    public void setYellow_vip_level(String yellow_vip_level) {
        this.yellow_vip_level = yellow_vip_level;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getIs_yellow_year_vip() {
        return is_yellow_year_vip;
    }

    public void setIs_yellow_year_vip(String is_yellow_year_vip) {
        this.is_yellow_year_vip = is_yellow_year_vip;
    }
}
