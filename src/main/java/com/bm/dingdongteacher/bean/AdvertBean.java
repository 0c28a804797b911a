/*
 * Holds a response for a list of image entries: status, code and msg at the top, and the entries
 * under data.object.
 */
package com.bm.dingdongteacher.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class AdvertBean implements Serializable {

    /**
     * This id is fixed so that serialized instances stay readable after the class is recompiled.
     */
    private static final long serialVersionUID = -617198729378016774L;

    public Data      data;
    public String    msg;
    public String    code;
    public int       status;

    public static class Data implements Serializable {

        public ArrayList<ListEntity> object;

        public static class ListEntity implements Serializable {
            public int    id;
            public String createDate;
            public String img;
            public int    classesId;

            /**
             * classesId is left out of this text, so two entries that differ only in class print
             * the same.
             */
            @Override
            public String toString() {
                return "ListEntity{" +
                               "id=" + id +
                               ", createDate='" + createDate + '\'' +
                               ", img='" + img + '\'' +
                               '}';
            }
        }
    }
}
