/*
 * Holds a sign-in count and the week, month, quarter and year ranks.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class HonorNum  implements BaseEntity {

    public int sign;//签到数
    public int week;//周排名
    public int month;//月排名
    public int quarter;//季排名
    public int year;//年排名
}
