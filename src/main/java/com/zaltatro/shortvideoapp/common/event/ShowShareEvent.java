/*
 * Empty event type that carries no data; receivers act on its class alone.
 */
package com.zaltatro.shortvideoapp.common.event;

import com.zaltatro.shortvideo.common.base.entity.ListBeanBase;

public class ShowShareEvent implements ListBeanBase {
}
