/*
 * Holds a gift catalogue: category entries and gift entries, each a nested BaseEntity. GiftList
 * defines equality that depends on whether both gifts come from the store house, and a mix check
 * that needs both the stacking flag and the fly-screen flag at 0.
 */
package com.zaltatro.fanxing.core.modul.liveroom.entity;

import com.google.gson.annotations.SerializedName;
import com.zaltatro.shortvideo.common.listener.BaseEntity;

import java.util.List;

/**
 * 礼物列表数据
 */
public class GiftListInfo implements BaseEntity {

    /**
     * Gson's SerializedName binds this field to the JSON key of that exact name, so renaming the
     * field keeps the key.
     */
    @SerializedName("categoryList")
    public List<CategoryList> categoryList;
    @SerializedName("giftList")
    public List<GiftList> giftList;

    public static class CategoryList implements BaseEntity {
        public int classId;
        public String className;
        public int sortIndex;
    }

    public static class GiftList implements BaseEntity {

        public int id = -1;// 礼物id
        public String name = "";// 礼物名称，
        public String pic = "";// 礼物图片
        public int price = 0;// 礼物价格
        /**
         * Matched against CategoryList.classId; equals also compares it for gifts outside the
         * store house.
         */
        public int category = -1;// 礼物分类标识，对应categoryList中的classId值
        public int mix = -1;// 是否支持混合发送，0：不支持，1：支持
        public int fly = -1;// 是否飞屏礼物，0：不支持，1：支持
        public String image = "";// 礼物正常图片，该字段为基础字段，用于非礼物栏图片显示
        public String imageTrans = "";// 礼物透明图片，该字段为基础字段，用于飞屏和礼物发送动画图片显示
        public String mobileImage = "";// 移动端所需礼物图片
        public int expire = -1;// 礼物过期时间，时间戳格式，请与服务器时间对比，小于当前时间说明过期，无法购买
        public int richLevelLimit = -1;// 用户可使用该礼物的富豪等级，高于或等于该等级可以购买，
        public int vipLimit;// 是否限制非vip用户使用，0：未限制；1：可以使用
        public int guardLevelLimit = -2;// 用户可使用该礼物的守护等级，高于或等于该等级可以购买，
        public int specialType = -1;// 特殊礼物/特权礼物类型，0表示不需要显示转盘，1表示需要显示转盘
        public String giftUrl = "";
        public int isAlbum = -1;// 特殊礼物扩展参数
        public String albumId = "";// 特殊礼物扩展参数
        public long userIdLimit = 0;// 特权礼物专属商品
        public String url = "";
        public String exchange = "";// 兑换规则说明，目前仅仅贡献榜礼物专有
        public int sortIndex = -1;// 礼物排序字段
        public int status = -1;// 礼物状态，0正常，1下架
        public int isNew = -1;// 是否为新礼物
        public String imageGrade = "";// 对应相关的等级图标
        public int type = -1;// 礼物类型，目前100为支持混合发送的连送礼物
        public String adtEffect = "";// 进场效果
        public int topCount = -1;// 礼物贡献值，当排行榜礼物使用

        public int starFansLimit; // 用户购买该礼物需要的对该主播的星榜等级

        public int week = 0;// 是否星周礼物，0表示否，1表示是
        public int supe = 0; // 0：非荣耀/传承榜礼物，1：传承榜礼物，2:荣耀榜礼物
        public int isWealthGod = 0;//1：特权礼物，满足该特权礼物富豪等级的用户可以免费送该礼物。
        /**
         * Note the sense: 0 means stacking is supported, and isAllowMix needs exactly 0.
         */
        public int isPile = 0;// 是否支持堆叠, 0 支持， 1不支持
        public int lGuardLevelLimit = -1;// 守护特权礼物 1:用户拥有该守护皆等级可免费送出该礼物
        public int guard = 0; // 1:守护礼物，需要判断lGuardLevelLimit
        public int tplId;//模板id
        public int itemId;//礼物仓库礼物id
        public int num;//实际礼物个数
        public int source; // 来源 1:普通，3:助力礼物
        public long sourceUserId; // 助力用户userId
        public long sourceKugouId; // 助力用户kugouId
        public int userId;

        /**
         * 1: 荣耀礼物
         */
        public int extraType;

        /**
         * 是否为PK.
         */
        public boolean isPkGift;

        /**
         * 是否是礼物仓库礼物
         */
        public boolean isFromStoreHouse = false;

        public String sourceNickName = "";// 礼物赠送方昵称

        /**
         * Objects built through this constructor start with the field defaults above, such as fly
         * = -1 and id = -1.
         */
        public GiftList() {
        }


        /**
         * Two store-house gifts are equal when id and itemId match; two other gifts when id and
         * category match; a store-house gift never equals a non-store-house one. Example: id 5
         * with category 2 against id 5 with category 3, both outside the store house, gives false.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null)
                return false;
            if (obj == this)
                return true;
            // Exact class check, so an instance of a subclass never equals a GiftList even with
            // matching ids.
            if (obj.getClass() != getClass())
                return false;

            GiftList gift = (GiftList) obj;
            if (gift.isFromStoreHouse && isFromStoreHouse) {
                return gift.id == id && gift.itemId == itemId;
            } else if (!gift.isFromStoreHouse && !isFromStoreHouse) {
                return gift.id == id && gift.category == category;
            }
            return false;
        }

        /**
         * Needs both isPile and fly at 0. With the defaults, isPile 0 and fly -1, this returns
         * false until fly is set to 0.
         */
        public boolean isAllowMix() {
            return (isPile == 0 && fly == 0);
        }
    }
}
