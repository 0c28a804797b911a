/*
 * A serializable pair of an int id and a data string, both set by the constructor.
 */
package com.bm.dingdongteacher.bean;

import java.io.Serializable;

public class ImageBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public int id;
    public String data;

    public ImageBean(int id,String data) {
        this.id = id;
        this.data = data;
    }
}
