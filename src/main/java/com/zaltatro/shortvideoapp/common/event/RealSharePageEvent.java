/*
 * Event carrying one integer page type, set once in the constructor.
 */
package com.zaltatro.shortvideoapp.common.event;

import com.zaltatro.shortvideo.common.base.entity.ListBeanBase;

public class RealSharePageEvent implements ListBeanBase {

    public int pageType;
    public RealSharePageEvent(int type){
        pageType = type;
    }
}
