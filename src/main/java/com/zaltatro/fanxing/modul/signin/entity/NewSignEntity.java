/*
 * Holds one sign-in activity returned by the new sign-in endpoint: its id and name, how it opens
 * (actType), its display order, link and picture, a count of unread days, and the list of per-day
 * rewards. Each SignActItem describes one day's reward value and name, its images before and after
 * claiming, and a receiveState that holds one of the three FX_*_RECEVIER codes. The classes hold
 * only data, plus toString output for logging.
 */
package com.zaltatro.fanxing.modul.signin.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

import java.util.List;

/**
 *
 * 新签到接口数据实体类
 */

public class NewSignEntity implements BaseEntity {

    /**
     * Codes for actType, matching the 0, 1 and 2 listed on that field: open an H5 link, open
     * sign-in, or follow the user-level link.
     */
    public static final int FX_H5_ACT = 0;
    public static final int FX_SIGN_ACT = 1;
    public static final int FX_VIP_SIGN_ACT = 2;

    /**
     * 单天不能领取的状态
     */
    public static final int FX_CAN_NOT_RECEVIER = 0;

    /**
     * 单天可以领取的状态
     */
    public static final int FX_NOT_RECEVIER = 1;

    /**
     * 单天已经领取的状态
     */
    public static final int FX_HAS_RECEVIER = 2;

    /**
     * 活动ID
     */
    public String actId;

    /**
     * 活动的名称
     */
    public String actName;

    /**
     * 整体活动类型：
     * 0 H5连接的跳转
     * 1 点击打开签到
     * 2 鉴定用户等级跳转连接
     */
    public int actType;

    /**
     * 活动H5连接的排序
     */
    public String showOrder;

    /**
     * H5连接
     */
    public String link;

    /**
     * 图片连接
     */
    public String picture_link;

    /**
     * 多少天没有看的天数
     */
    public int unreadReminders;

    /**
     * 活动的集合
     */
    public List<SignActItem> actGiftList;


    /**
     * unreadReminders is printed in quotes even though it is an int. actGiftList prints through
     * each SignActItem's toString, and a null list prints as "null".
     */
    @Override
    public String toString() {
        return "NewSignEntity{" +
                "actId=" + actId +
                ", actName='" + actName + '\'' +
                ", actType=" + actType +
                ", showOrder='" + showOrder + '\'' +
                ", link='" + link + '\'' +
                ", picture_link='" + picture_link + '\'' +
                ", unreadReminders='" + unreadReminders + '\'' +
                ", actGiftList=" + actGiftList +
                '}';
    }

    /**
     * This class is static, so items can be created without an outer NewSignEntity. Each item
     * stands for one day of the activity, numbered from 1 in day.
     */
    public static class SignActItem implements BaseEntity{

        /**
         * 第几天（1-N天）
         */
        public int day;

        /**
         * 相对应的值 比如修炼值，星币等
         */
        public int secondOrderValue;

        /**
         * 名称星币或者修炼值等
         */
        public String secondOrderName;

        /**
         * 活动图片
         */
        public String pictureLink;

        /**
         * 领取状态
         * FX_CAN_NOT_RECEVIER 单天不能领取的状态
         * FX_NOT_RECEVIER 单天可以领取的状态
         * FX_HAS_RECEVIER 单天已经领取的状态
         */
        public int receiveState;

        /**
         * 已领取后的图片
         */
        public String receivedPictureLink;

        /**
         * The output lists the same fields in the order they are declared, for log lines.
         */
        @Override
        public String toString() {
            return "SignActItem{" +
                    "day=" + day +
                    ", secondOrderValue=" + secondOrderValue +
                    ", secondOrderName='" + secondOrderName + '\'' +
                    ", pictureLink='" + pictureLink + '\'' +
                    ", receiveState=" + receiveState +
                    ", receivedPictureLink='" + receivedPictureLink + '\'' +
                    '}';
        }
    }
}
