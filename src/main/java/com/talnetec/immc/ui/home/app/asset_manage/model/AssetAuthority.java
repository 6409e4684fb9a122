/*
 * Holds a list of permission strings and answers yes/no checks against it; each canX method tests
 * whether that list contains the matching constant.
 */
package com.talnetec.immc.ui.home.app.asset_manage.model;

import java.util.ArrayList;

public class AssetAuthority {

    public static final String READ = "read";
    public static final String EDIT = "edit";
    public static final String DELETE = "delete";
    public static final String CHARGE = "charge";
    public static final String AUDIT = "audit";

    /**
     * Must be set before any canX call, because the checks call contains on it directly, so an
     * unset list throws rather than returning false.
     */
    private ArrayList<String> authorityList;

    public ArrayList<String> getAuthorityList() {
        return authorityList;
    }

    public void setAuthorityList(ArrayList<String> authorityList) {
        this.authorityList = authorityList;
    }

    public boolean canRead() {
        return authorityList.contains(READ);
    }

    public boolean canEdit() {
        return authorityList.contains(EDIT);
    }


    public boolean canDelete() {
        return authorityList.contains(DELETE);
    }

    public boolean canCharge() {
        return authorityList.contains(CHARGE);
    }

    public boolean canAudit() {
        return authorityList.contains(AUDIT);
    }

}
