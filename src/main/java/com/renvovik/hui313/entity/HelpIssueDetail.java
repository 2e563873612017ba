/*
 * Read-only holder of one help question's description text.
 */
package com.renvovik.hui313.entity;

public class HelpIssueDetail {

    private String questionDesc;

    public String getQuestionDesc() {
        return questionDesc;
    }
}
