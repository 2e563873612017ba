/*
 * Read-only help question entry: an id and a name.
 */
package com.renvovik.hui313.entity;

public class HelpIssue {

    private String questionId;
    private String questionName;

    public String getQuestionId() {
        return questionId;
    }

    public String getQuestionName() {
        return questionName;
    }
}
