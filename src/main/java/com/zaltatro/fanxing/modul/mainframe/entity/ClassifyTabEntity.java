/*
 * A classify tab as a plain bean: an int id plus key, written key, name and link strings, each
 * with a getter and setter. It inherits the live-type constants from BaseClassifyEntity.
 */
package com.zaltatro.fanxing.modul.mainframe.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * 分类标签
 *
 */
public class ClassifyTabEntity extends BaseClassifyEntity implements BaseEntity
{
    private int cId;
    /**
     * The string fields start non-null, so each getter returns a non-null value unless a setter
     * has stored null.
     */
    private String cKey = "";
    private String cWrittenKey = "";
    private String cName = "";
    private String cLink = "";
	
    public int getcId() {
        return cId;
    }

    public void setcId(int cId) {
        this.cId = cId;
    }

    public String getcKey() {
        return cKey;
    }

    public void setcKey(String cKey) {
        this.cKey = cKey;
    }

    public String getcWrittenKey() {
        return cWrittenKey;
    }

    public void setcWrittenKey(String cWrittenKey) {
        this.cWrittenKey = cWrittenKey;
    }

    public String getcName() {
        return cName;
    }

    public void setcName(String cName) {
        this.cName = cName;
    }

    public String getcLink() {
        return cLink;
    }

    public void setcLink(String cLink) {
        this.cLink = cLink;
    }
}
