/*
 * Pairs a type string and a display name, both fixed at construction, with a selected flag that is
 * the only thing that can change afterwards.
 */
package com.renvovik.hui313.entity;

/**
 * 积分明细类型筛选项，type 为类型数组的 JSON 文本（如 "[11,13]"，空串为全部）
 */
public class PointTermTypeFilter {

    private String type;
    private String name;
    private boolean choosed;

    public PointTermTypeFilter(String type, String name, boolean choosed) {
        this.type = type;
        this.name = name;
        this.choosed = choosed;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public boolean isChoosed() {
        return choosed;
    }

    /**
     * Only this flag is mutable, so single-choice behaviour has to come from the caller clearing
     * every other option's flag.
     */
    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
    }
}
