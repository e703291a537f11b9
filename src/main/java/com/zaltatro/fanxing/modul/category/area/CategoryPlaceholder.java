package com.zaltatro.fanxing.modul.category.area;

/**
 * 占位的子分类
 */
public class CategoryPlaceholder {
}
