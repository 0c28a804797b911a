/*
 * Pairs a display name with a status string, both set once by the constructor.
 */
package com.bm.dingdongteacher.bean;

public class AddFriendBean {
   public String name;
   public String stats;

   public AddFriendBean(String name, String stats) {
      this.name = name;
      this.stats = stats;
   }
}
