/*
 * Read-only withdrawal settings: a min/max amount limit and two arrival-mode configs of one shared
 * type; each getter returns its nested object, which is null if the data had no such section.
 */
package com.renvovik.hui313.entity;

/**
 * 提现配置：金额限制与 T0/T1 两种到账方式
 */
public class WithdrawConfig {

    private Limit limit;
    private T0 t0;
    /**
     * Declared as T0 as well because one nested type describes both modes; t0 and t1 differ only
     * in which field holds them.
     */
    private T0 t1;

    public Limit getLimit() {
        return limit;
    }

    public T0 getT0() {
        return t0;
    }

    public T0 getT1() {
        return t1;
    }

    /**
     * Bounds held as doubles; this class does not compare an amount against them, so callers apply
     * the check.
     */
    public static class Limit {

        private double min;
        private double max;

        public double getMin() {
            return min;
        }

        public double getMax() {
            return max;
        }
    }

    /**
     * 一种到账方式（T0 与 T1 同构）
     */
    public static class T0 {

        private int isOpen;
        /**
         * An int fee type sits alongside both a ratio and a fixed fee amount; nothing here
         * computes a fee from them, so that happens outside this class.
         */
        private int feeType;
        private double feeRatio;
        private double feeMoney;
        private String remark;

        public int getIsOpen() {
            return isOpen;
        }

        public int getFeeType() {
            return feeType;
        }

        public double getFeeRatio() {
            return feeRatio;
        }

        public double getFeeMoney() {
            return feeMoney;
        }

        public String getRemark() {
            return remark;
        }
    }
}
