/*
 * Read-only row for an asked question: an id, title, description, an int answered flag and a
 * creation time. Times are raw strings and are not parsed here.
 */
package com.renvovik.hui313.entity;

public class HelpAskHistory {

    private String id;
    private String answerTitle;
    private String answerDesc;
    private int isAnswer;
    private String createTime;

    public String getId() {
        return id;
    }

    public String getAnswerTitle() {
        return answerTitle;
    }

    public String getAnswerDesc() {
        return answerDesc;
    }

    public int getIsAnswer() {
        return isAnswer;
    }

    public String getCreateTime() {
        return createTime;
    }
}
