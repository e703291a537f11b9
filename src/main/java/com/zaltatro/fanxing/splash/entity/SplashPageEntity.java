/*
 * Holds one page of splash images as a total count plus the image list, with getters, setters and
 * an empty constructor that leaves the list null.
 */
package com.zaltatro.fanxing.splash.entity;

import com.zaltatro.shortvideo.common.base.entity.ListBeanBase;

import java.util.List;

public class SplashPageEntity implements ListBeanBase {
    /**
     * Stored separately from list; nothing here keeps it equal to list.size().
     */
    private int total;
    private List<SplashImageEntity> list;


    public SplashPageEntity(int total, List<SplashImageEntity> list) {
        this.total = total;
        this.list = list;
    }

    public SplashPageEntity() {

    }

    public List<SplashImageEntity> getList() {
        return list;
    }

    public void setList(List<SplashImageEntity> list) {
        this.list = list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }


}
