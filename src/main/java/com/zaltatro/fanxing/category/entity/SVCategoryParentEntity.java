/*
 * Holds the content of a category page as six lists plus a location-permission flag, and turns
 * that content into row descriptors. Each setter clears its list and copies the given items in,
 * treating null as empty, so the list objects themselves are never replaced. validData walks the
 * lists in a fixed order (sub-categories, day MVs, music MVs, banners, cities, recommendations)
 * and asks the matching create method for CategoryDataItem rows sized from each list's length.
 * createAddRecommendDatas builds rows for appended recommendations, and duplicateRemoval merges a
 * new batch into an old list.
 */
package com.zaltatro.fanxing.category.entity;

import com.zaltatro.fanxing.shortvideo.entity.TopicBannerEntity;
import com.zaltatro.fanxing.shortvideo.musicmv.entity.SVMusicMVInfoEntity;
import com.zaltatro.shortvideo.common.listener.BaseEntity;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SVCategoryParentEntity implements BaseEntity {

    /**
     * Defaults to true and is not copied by updateAllData.
     */
    public boolean hasLocationPermission = true;
    public List<SVCategorySubEntity> subEntityList = new ArrayList<>();
    public List<OpusInfo> dayMvList = new ArrayList<>();
    public List<OpusInfo> cityList = new ArrayList<>();
    public List<SVMusicMVInfoEntity> musicMvEntityList = new ArrayList<>();
    public List<TopicBannerEntity> bannerEntities = new ArrayList<>();
    public List<OpusInfo> recommendOpusList = new ArrayList<>();


    /**
     * Copies into the existing list, so any holder of subEntityList sees the new contents; the
     * other list setters follow the same pattern.
     */
    public void setSubEntityList(List<SVCategorySubEntity> subEntityList) {
        this.subEntityList.clear();
        if (subEntityList != null) {
            this.subEntityList.addAll(subEntityList);
        }

    }

    public void setDayMvList(List<OpusInfo> dayMvList) {
        this.dayMvList.clear();
        if (dayMvList != null) {
            this.dayMvList.addAll(dayMvList);
        }
    }

    public void setMusicMvEntityList(List<SVMusicMVInfoEntity> musicMvEntityList) {
        this.musicMvEntityList.clear();
        if (musicMvEntityList != null) {
            this.musicMvEntityList.addAll(musicMvEntityList);
        }
    }

    public void setBannerEntities(List<TopicBannerEntity> bannerEntities) {
        this.bannerEntities.clear();
        if (bannerEntities != null) {
            this.bannerEntities.addAll(bannerEntities);
        }
    }

    public void setCityList(List<OpusInfo> cityList) {
        this.cityList.clear();
        if (cityList != null) {
            this.cityList.addAll(cityList);
        }
    }

    public void setHasLocationPermission(boolean hasLocationPermission) {
        this.hasLocationPermission = hasLocationPermission;
    }

    public void setRecommendOpusList(List<OpusInfo> recommendOpusList) {
        this.recommendOpusList.clear();
        if (recommendOpusList != null) {
            this.recommendOpusList.addAll(recommendOpusList);
        }
    }

    /**
     * Appends without clearing and without checking for duplicates; null is ignored.
     */
    public void addRecommendOpusList(List<OpusInfo> recommendOpusList) {
        if (recommendOpusList != null) {
            this.recommendOpusList.addAll(recommendOpusList);
        }
    }

    /**
     * A null argument leaves everything unchanged, and hasLocationPermission is never copied.
     */
    public void updateAllData(SVCategoryParentEntity other) {
        if (other != null) {
            setSubEntityList(other.subEntityList);
            setDayMvList(other.dayMvList);
            setMusicMvEntityList(other.musicMvEntityList);
            setBannerEntities(other.bannerEntities);
            setCityList(other.cityList);
            setRecommendOpusList(other.recommendOpusList);
        }
    }

    /**
     * Example: 5 sub-categories, 2 day MVs, no music MVs, 3 banners, no cities and 4
     * recommendations yield 2 sub-category rows, 1 day-MV row, 1 topic row, a title row and 4
     * normal rows, 9 items in all. An empty list adds no rows, and a null entity gives an empty
     * result.
     */
    public static List<Object> validData(SVCategoryParentEntity entity) {
        List<Object> result = new ArrayList<>();
        if (entity == null) {
            return result;
        }

        if (entity.subEntityList != null) {
            result.addAll(createSubCategoryDatas(entity.subEntityList.size()));
        }

        if (entity.dayMvList != null) {
            result.addAll(createDayMvDatas(entity.dayMvList.size()));
        }

        if (entity.musicMvEntityList != null) {
            result.addAll(createMusicMvDatas(entity.musicMvEntityList.size()));
        }

        if (entity.bannerEntities != null) {
            result.addAll(createBannerDatas(entity.bannerEntities.size()));
        }

        if (entity.cityList != null) {
            result.addAll(createCityDatas(entity.cityList.size()));
        }

        if (entity.recommendOpusList != null) {
            result.addAll(createRecommendDatas(entity.recommendOpusList.size()));
        }

        return result;
    }


    /**
     * The row count is 1 for up to 3 items and 2 beyond that; the span is 3 for up to 6 items and
     * 4 beyond that. So 3 items give one row with span 3, 5 items give two rows with span 3, and 7
     * items give two rows with span 4.
     */
    public static List<Object> createSubCategoryDatas(int count) {
        List<Object> result = new ArrayList<>();
        if (count <= 0) {
            return result;
        }

        int size=1;//行数
        int spanSize = 1;//占多少列
        if (count <=3){
            size=1;
        }else{
            size=2;
        }

        if (count<=6) {
            spanSize=3;
        }else{
            spanSize=4;
        }

        for (int i = 0; i < size; i++) {
            result.add(new CategoryDataItem("DATA_TYPE_SUB_CATEGORY", i,spanSize));
        }

        return result;
    }

    /**
     * Any non-empty list yields exactly one row with span 4; the count only decides whether that
     * row appears.
     */
    public static List<Object> createDayMvDatas(int count) {
        List<Object> result = new ArrayList<>();
        if (count <= 0) {
            return result;
        }
        int size = 1;
        for (int i = 0; i < size; i++) {
            result.add(new CategoryDataItem("DATA_TYPE_DAY_MV", i,4));
        }

        return result;
    }

    /**
     * One row with span 3 for any non-empty list.
     */
    public static List<Object> createMusicMvDatas(int count) {
        List<Object> result = new ArrayList<>();
        if (count <= 0) {
            return result;
        }
        int size = 1;
        for (int i = 0; i < size; i++) {
            result.add(new CategoryDataItem("DATA_TYPE_MUSIC_MV", i,3));
        }

        return result;
    }

    /**
     * One topic row with span 1 for any non-empty banner list.
     */
    public static List<Object> createBannerDatas(int count) {
        List<Object> result = new ArrayList<>();
        if (count <= 0) {
            return result;
        }
        int size = 1;
        for (int i = 0; i < size; i++) {
            result.add(new CategoryDataItem("DATA_TYPE_TOPIC", i,1));
        }

        return result;
    }

    /**
     * One city row with span 1 for any non-empty list.
     */
    public static List<Object> createCityDatas(int count) {
        List<Object> result = new ArrayList<>();
        if (count <= 0) {
            return result;
        }
        int size = 1;
        for (int i = 0; i < size; i++) {
            result.add(new CategoryDataItem("DATA_TYPE_CITY", i,1));
        }

        return result;
    }

    /**
     * Produces count + 1 rows: a title at index 0, then one normal row per item with indices
     * 0..count-1. For example, 4 items give 5 rows.
     */
    public static List<Object> createRecommendDatas(int count) {
        List<Object> result = new ArrayList<>();
        if (count <= 0) {
            return result;
        }
        //插入推荐的标题
        result.add(new CategoryDataItem("DATA_TYPE_TITLE", 0,1));

        //后续为播放列表
        for (int i = 0; i < count; i++) {
            result.add(new CategoryDataItem("DATA_TYPE_NORMAL_MV", i,1));
        }

        return result;
    }

    /**
     * Unlike createRecommendDatas, this adds no title row and numbers the rows from index: index 4
     * and count 3 give indices 4, 5 and 6.
     */
    public static List<Object> createAddRecommendDatas(int index,int count) {
        List<Object> result = new ArrayList<>();
        if (count <= 0) {
            return result;
        }
        int spanSize = 1;

        //后续为播放列表
        for (int i = 0; i < count; i++) {
            result.add(new CategoryDataItem("DATA_TYPE_NORMAL_MV", i+index,spanSize));
        }

        return result;
    }

    /***
     * 列表去重
     * @param oldList
     * @param addList
     */
    public static List<OpusInfo> duplicateRemoval(List<OpusInfo> oldList,List<OpusInfo> addList){
        // Changes both lists in place and returns addList itself. A null or empty list on either
        // side returns addList unchanged.
        if (addList == null||addList.isEmpty()) return addList;
        if (oldList == null||oldList.isEmpty()) return addList;
        Iterator<OpusInfo> iterator = addList.iterator();
        while(iterator.hasNext()) {//新的替换旧的，新的内容显示出来
            OpusInfo e = iterator.next();
            // Null entries are skipped and stay in addList.
            if (e == null) continue;
            // Matching uses indexOf, so it follows OpusInfo.equals, and the first equal old entry
            // is replaced by the newer object. Example: old [A, B] and add [B2, C], with B2 equal
            // to B, leave old as [A, B2] and return [C].
            int index = oldList.indexOf(e);
            if (index>=0){
                oldList.set(index,e);//将旧的重复数据替换
                iterator.remove();//将新的里面的重复项去除
            }
        }
        return addList;

    }

}
