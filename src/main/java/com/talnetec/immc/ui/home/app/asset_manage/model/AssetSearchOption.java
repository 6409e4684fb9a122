/*
 * Carries the filter values a user picks for an asset search and normalises most of them on read,
 * so their getters return values ready to send. Blank selections become empty strings, and so does
 * the localized "all" or "any" choice, meaning no restriction. Localized yes/no labels become
 * "1"/"0". Setters store the raw display text, and all translation happens in the getters.
 */
package com.talnetec.immc.ui.home.app.asset_manage.model;

import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.immc.App;
import com.talnetec.immc.R;

import java.io.Serializable;

public class AssetSearchOption implements Serializable {
    private static final long serialVersionUID = 1L;
    private String sn;
    private String dept;// 单位
    private String model;// 型号
    private String aliasRemark;// 固资编号或其他编号
    private String remark;// 资产名称
    private String integrator;// 综合状态
    private String area;// 区域名称
    private String building;// 建筑名称
    private String location;// 具体位置
    private String inServiceMark;// 是否正常使用 1是，0否
    private String haveImageMark;
    private String room;

    /**
     * ALL and ANY are read from string resources once, when the class loads, so App's context must
     * already exist by then. Comparing against them turns picker text that means "no restriction"
     * into an empty filter.
     */
    private static final String ALL = App.getAppContext().getString(R.string.all);
    private static final String ANY = App.getAppContext().getString(R.string.asset_any);

    public String getSn() {
        return StringUtil.isEmpty(sn) ? "" : sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getDept() {
        // For example, dept set to null, to "" or to the ALL text yields ""; any other value
        // passes through unchanged.
        return (StringUtil.isEmpty(dept) || dept.equals(ALL)) ? "" : dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getModel() {
        return StringUtil.isEmpty(model) ? "" : model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getAliasRemark() {
        return StringUtil.isEmpty(aliasRemark) ? "" : aliasRemark;
    }

    public void setAliasRemark(String aliasRemark) {
        this.aliasRemark = aliasRemark;
    }

    /**
     * Unlike the other getters this returns the raw value, so it may be null or empty.
     */
    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getIntegrator() {
        return (StringUtil.isEmpty(integrator) || integrator.equals(ALL)) ? "" : integrator;
    }

    public void setIntegrator(String integrator) {
        this.integrator = integrator;
    }

    public String getArea() {
        return (StringUtil.isEmpty(area) || area.equals(ALL)) ? "" : area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getBuilding() {
        return (StringUtil.isEmpty(building) || building.equals(ALL)) ? "" : building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    /**
     * Location, like sn, model and aliasRemark, has no ALL check, so only a blank value becomes an
     * empty string.
     */
    public String getLocation() {
        return StringUtil.isEmpty(location) ? "" : location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getInServiceMark() {
        // Maps the localized yes label to "1" and the no label to "0". Empty or ANY gives "" (no
        // filter), and any other text, such as an already numeric "1", is returned as it is.
        if (StringUtil.isEmpty(inServiceMark) || inServiceMark.equals(ANY))
            return "";
        else if (inServiceMark.equals(App.getAppContext().getString(R.string.asset_yes)))
            return "1";
        else if (inServiceMark.equals(App.getAppContext().getString(R.string.asset_no)))
            return "0";
        else
            return inServiceMark;
    }

    public void setInServiceMark(String inServiceMark) {
        this.inServiceMark = inServiceMark;
    }

    /**
     * Same mapping as getInServiceMark: the yes label gives "1", the no label gives "0", and ANY
     * or blank gives "".
     */
    public String getHaveImageMark() {
        if (StringUtil.isEmpty(haveImageMark) || haveImageMark.equals(ANY))
            return "";
        else if (haveImageMark.equals(App.getAppContext().getString(R.string.asset_yes)))
            return "1";
        else if (haveImageMark.equals(App.getAppContext().getString(R.string.asset_no)))
            return "0";
        else
            return haveImageMark;
    }

    public void setHaveImageMark(String haveImageMark) {
        this.haveImageMark = haveImageMark;
    }

    public String getRoom() {
        return (StringUtil.isEmpty(room) || room.equals(ALL)) ? "" : room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

}
