/*
 * Stand-in for lzy ImagePicker's ImageItem (com.lzy.widget:imagepicker is not served): the picked
 * image that ImagePicker hands back in the "extra_result_items" list.
 */
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {

    public String path;
}
