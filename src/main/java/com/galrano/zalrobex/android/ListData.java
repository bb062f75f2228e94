/*
 * Wraps a plain holder with public fields. Each constructor fills one group of fields, and the
 * rest keep their defaults: null, 0 or false.
 */
package com.galrano.zalrobex.android;

import android.graphics.Bitmap;

public class ListData {
	/**
	 * Referenced as ListData.MyData. It is separate from the top-level MyData in the same package.
	 */
	public static class MyData{
     
     public String mlimg=null;
     
     public String mldesc=null;
     
     public String mlbtndt=null;
     
     public Bitmap expImg=null;
     
     public String expCmts=null;
     
     public String expCmtDt=null;
     
     public String wkDay=null;
     
     public String wkWeight=null;
     
     public String wkMeal=null;
     
     public String wkExer=null;
     
     public String wkDate=null;
     
     public int wkRating;
     
     public int mlrtng;
     
     public boolean enable;
     public int type;
     public int autoinc;
     /**
      * Fills the weekly fields. The ml fields stay null and autoinc stays 0.
      */
     public MyData(String day, int rating,String weight,String meal,String exer,int type,String date){
         wkDay=day;
         wkRating=rating;
         wkWeight = weight;
         wkMeal = meal;
         wkExer = exer;
         this.type=type;
         wkDate=date;
     }

    /**
     * Fills the ml fields and leaves every wk field null.
     */
    public MyData(String img, String desc, String date, int rating,int type,int autoinc){
        mlimg=img;
        mldesc=desc;
        mlbtndt=date;
        mlrtng=rating;
        this.type=type;   
        this.autoinc=autoinc;
    }
}
}
