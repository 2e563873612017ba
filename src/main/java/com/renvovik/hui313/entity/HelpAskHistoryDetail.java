/*
 * Read-only detail of one asked question. It adds answer content, phone and time to the summary
 * fields, and lists attached media as HelpAskHistoryMedia entries. Times stay raw strings, and
 * isAnswer reads 0 when unset.
 */
package com.renvovik.hui313.entity;

import java.util.List;

public class HelpAskHistoryDetail {

    private String answerTitle;
    private String answerDesc;
    private String answerContent;
    private String answerPhone;
    private String answerTime;
    private int isAnswer;
    private String createTime;
    /**
     * getResources returns this list itself, not a copy, or null when nothing assigned it.
     */
    private List<HelpAskHistoryMedia> resources;

    public String getAnswerTitle() {
        return answerTitle;
    }

    public String getAnswerDesc() {
        return answerDesc;
    }

    public String getAnswerContent() {
        return answerContent;
    }

    public String getAnswerPhone() {
        return answerPhone;
    }

    public String getAnswerTime() {
        return answerTime;
    }

    public int getIsAnswer() {
        return isAnswer;
    }

    public String getCreateTime() {
        return createTime;
    }

    public List<HelpAskHistoryMedia> getResources() {
        return resources;
    }
}
