/*
 * Read-only product detail with a name, picture, introduction, detail text and extra pictures.
 */
package com.renvovik.hui313.entity;

import java.util.List;

public class KadaiProductDetail {

    private String productName;
    private String picture;
    private String introduce;
    private String productDetail;
    /**
     * Returned as stored, not copied, and null when unset.
     */
    private List<String> pics;

    public String getProductName() {
        return productName;
    }

    public String getPicture() {
        return picture;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getProductDetail() {
        return productDetail;
    }

    public List<String> getPics() {
        return pics;
    }
}
