/*
 * Empty list-item bean that implements ListBeanBase without adding fields or behavior.
 */
package com.zaltatro.fx.ums.dao;

import com.zaltatro.shortvideo.common.base.entity.ListBeanBase;

public class SaveInfo implements ListBeanBase {

    public SaveInfo() {

    }
}
