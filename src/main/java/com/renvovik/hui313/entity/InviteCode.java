/*
 * Serializable invite content with an InviteCodeQr layout; that nested class is Serializable too,
 * so the whole object serializes.
 */
package com.renvovik.hui313.entity;

import java.io.Serializable;

public class InviteCode implements Serializable {

    private String content;
    private InviteCodeQr contentDesc;

    public String getContent() {
        return content;
    }

    public InviteCodeQr getContentDesc() {
        return contentDesc;
    }
}
