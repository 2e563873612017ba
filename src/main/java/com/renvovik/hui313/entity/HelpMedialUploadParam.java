/*
 * Resource type and URL pair, set once in the constructor, with no getters.
 */
package com.renvovik.hui313.entity;

/**
 * 提问时上传的资源参数，以 JSON 提交（字段名同 HelpAskHistoryMedia）
 */
public class HelpMedialUploadParam {

    private int resourceType;
    private String resourceUrl;

    public HelpMedialUploadParam(int resourceType, String resourceUrl) {
        this.resourceType = resourceType;
        this.resourceUrl = resourceUrl;
    }
}
