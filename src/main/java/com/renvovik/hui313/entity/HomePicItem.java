package com.renvovik.hui313.entity;

/**
 * 首页图片项（HomePic 的字段类型，未被读取）
 */
public class HomePicItem {
}
