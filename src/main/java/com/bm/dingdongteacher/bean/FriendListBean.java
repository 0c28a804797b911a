/*
 * Holds a response for a friend list whose entries can also be built by hand and sorted for an
 * alphabetical index. The constructor derives a pinyin name and a first-letter key from userName,
 * and compareTo orders entries by that key and then by pinyin.
 */
package com.bm.dingdongteacher.bean;

import com.bm.dingdongteacher.utils.PinYinUtil;
import com.bm.dingdongteacher.utils.Tools;

import java.util.List;

public class FriendListBean {

    public Data data;
    public String msg;
    public String code;
    public int status;

    public class Data {

        public List<Object> object;

        public class Object implements Comparable<Object> {
            public int id;
            public String userId;
            public String userName;
            public String headImg;
            public String rongyunToken;
            public String phone;


            /**
             * The sort key is the first pinyin character if it is a letter of either case. It is
             * '#' when Tools.isNull flags the name or when the pinyin starts with anything else.
             */
            char firstLetter;
            String pyName;


            public Object(int id,String phone ,String headImg, String userId,String userName, String rongyunToken) {
                this.id = id;
                this.phone = phone;
                this.headImg = headImg;
                this.userId = userId;
                this.userName = userName;
                this.rongyunToken = rongyunToken;

                // A flagged name gets an empty pyName, so such entries compare equal among
                // themselves.
                if (Tools.isNull(userName)){
                    this.firstLetter = '#';
                    this.pyName = "";
                }else {
                    pyName = PinYinUtil.covertHanziToPinyin(userName);
                    char c = pyName.charAt(0);
                    if (c >= 'a' && c <= 'z') {
                        this.firstLetter = c;
                    } else if (c >= 'A' && c <= 'Z') {
                        this.firstLetter = c ;
                    } else {
                        this.firstLetter = '#';
                    }
                }
            }

            public String getName() {
                return userName;
            }

            public String getPyName() {
                return pyName;
            }
            public char getFirstLetter() {
                return firstLetter;
            }
            @Override
            public int compareTo(Object another) {
                // When the keys are equal, the pinyin strings decide the order; otherwise the char
                // difference decides, so '#' (35) sorts before 'A' (65) and 'Z' (90) sorts before
                // 'a' (97).
                return firstLetter == another.firstLetter ? pyName
                        .compareTo(another.pyName) : firstLetter
                        - another.firstLetter;
            }


        }
    }
}
