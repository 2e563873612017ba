/*
 * A named group of rate entries; ratios is never initialised here, so it is null unless filled in,
 * and callers should check before iterating.
 */
package com.renvovik.hui313.entity;

import java.util.List;

public class VipTerminalRate {

    private String name;
    private List<VipTerminalRateInfo> ratios;

    public String getName() {
        return name;
    }

    public List<VipTerminalRateInfo> getRatios() {
        return ratios;
    }
}
