/*
 * The pager code reads the class and bundle to build each page.
 */
package com.zaltatro.shortvideoapp.module.homepage.entity;

import android.os.Bundle;

/**
 * One page of a pager: an id, the fragment class to show and the arguments handed to it.
 */
public class FragClassifyEntity {

    protected int id;

    protected Class fragClass;

    /**
     * Never null: setBundle replaces a null with an empty Bundle.
     */
    protected Bundle bundle = new Bundle();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Class getFragClass() {
        return fragClass;
    }

    public void setFragClass(Class fragClass) {
        this.fragClass = fragClass;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    @Override
    public int hashCode() {
        // The hash is the id alone, so entries with equal ids share a hash.
        return id;
    }
}
