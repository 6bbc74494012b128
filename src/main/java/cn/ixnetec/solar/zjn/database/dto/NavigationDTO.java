/*
 * Serializable, so it can travel in an Intent extra; id is read-only here.
 */
package cn.ixnetec.solar.zjn.database.dto;

import java.io.Serializable;

/**
 * A map marker handed between the map page and the navigation preview.
 */
public class NavigationDTO implements Serializable {
    private int id;

    public int getId() {
        return id;
    }
}
