/*
 * Pairs a transferable terminal number with a selection flag, so a list can track which terminals
 * are picked for transfer; the flag starts false.
 */
package com.renvovik.hui313.entity;

/**
 * 可转让终端编号
 */

public class TerminalTransferNumber {
    /**
     * 终端编号
     */
    private String terminalNo;
    /**
     * 该数据是否被选中
     */
    private boolean isChoose = false;

    public String getTerminalNo() {
        return terminalNo;
    }

    public void setTerminalNo(String terminalNo) {
        this.terminalNo = terminalNo;
    }

    public boolean isChoose() {
        return isChoose;
    }

    /**
     * Named setChoose to pair with the isChoose getter.
     */
    public void setChoose(boolean choose) {
        isChoose = choose;
    }
}
