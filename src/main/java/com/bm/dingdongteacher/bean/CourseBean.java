/*
 * Holds a response whose data.object is a list of entries that carry only a course name.
 */
package com.bm.dingdongteacher.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CourseBean implements Serializable{
   /**
    * This serial id is fixed so that stored instances of this class stay readable.
    */
   private static final long serialVersionUID = 3128789825704778918L;
   public String code;
   public String msg;
   public Data data;
   public int status;

   public static class Data implements Serializable {
      public ArrayList<ListEntity> object;

      public static class ListEntity implements Serializable {
         public String courseName;
      }
   }
}
