/*
 * Quote record stored in zjn_quote and Serializable, so it can be passed whole between screens,
 * for instance as an Intent extra. Its contact and delivery fields match OrderDTO, but it carries
 * product_price instead of sn. Apart from setId, every field has only a getter, so values come
 * from whatever loads the row.
 */
package cn.ixnetec.solar.zjn.database.dto;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "zjn_quote")
public class QuoteDTO implements Serializable {
    @Column(isId=true, name="db_id")
    private int db_id;
    @Column(name = "id") private int id;
    @Column(name = "status") private String status;
    @Column(name = "create_time") private String create_time;
    @Column(name = "company_name") private String company_name;
    @Column(name = "contact_name") private String contact_name;
    @Column(name = "contact_phone") private String contact_phone;
    @Column(name = "contact_email") private String contact_email;
    @Column(name = "contact_address") private String contact_address;
    @Column(name = "delivery_address") private String delivery_address;
    @Column(name = "product_name") private String product_name;
    /**
     * The price is a String; nothing here parses it, so any arithmetic needs a conversion by the
     * caller.
     */
    @Column(name = "product_price") private String product_price;
    /**
     * elapsed_time and create_time are Strings passed through as received.
     */
    @Column(name = "elapsed_time") private String elapsed_time;
    @Column(name = "note") private String note;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getContact_name() {
        return contact_name;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public String getContact_email() {
        return contact_email;
    }

    public String getContact_address() {
        return contact_address;
    }

    public String getDelivery_address() {
        return delivery_address;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getProduct_price() {
        return product_price;
    }

    public String getElapsed_time() {
        return elapsed_time;
    }

    public String getNote() {
        return note;
    }
}
