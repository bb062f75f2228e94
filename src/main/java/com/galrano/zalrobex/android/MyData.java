/*
 * Plain record of public fields for list rows, grouped by prefix (ml, wk, ch, sl, prof). Each
 * constructor fills one group plus type and autoinc, and the others keep their defaults. Overloads
 * are picked only by argument types, so the order of String and int arguments decides which group
 * gets filled.
 */
package com.galrano.zalrobex.android;

import android.graphics.Bitmap;

public class MyData {
     
     public String mlimg=null;
     /**
      * Starts as an empty string while the other strings start as null, so constructors that don't
      * set it leave it "".
      */
     public String mltitle="";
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
   
	/**
	 * No constructor sets this, so it starts false.
	 */
	public boolean enable;
     public int type;
     public int autoinc;
     
     public String   chName;
     public int  chRank;
     public int chStar;
     public int chId;
     
     public String slDate;
     public int slStar;  
     
     public String trkGmtDt;
     
     //For Search Professionals
     
     public String profname;
     public String profdegree;
     public String profAddr;
     public String profSpecs;

     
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
      * Leaves every string except slDate null.
      */
     public MyData(String date,int star,int type,int autoinc){
    	 slDate=date;
         slStar=star;
         this.type=type;   
         this.autoinc=autoinc;
     }
     
     /**
      * Differs from the next constructor only by its last parameter. A String there picks this
      * one, which sets trkGmtDt and leaves mlrtng 0. An int such as 5 picks the rating version.
      */
     public MyData(String img, String title, String desc, String date,int type,int autoinc,String gmtdate){
         mlimg=img;
         mltitle=title;
         mldesc=desc;
         mlbtndt=date;
         trkGmtDt=gmtdate;
        this.type=type;   
         this.autoinc=autoinc;
     }
     
     public MyData(String img, String title, String desc, String date, int rating,int type,int autoinc){
         mlimg=img;
         mltitle=title;
         mldesc=desc;
         mlbtndt=date;
         mlrtng=rating;
        this.type=type;   
         this.autoinc=autoinc;
     }
     
     //For Professionals
     
     public MyData(String img,String name, String degree, String addr, String specs,int type,int autoinc){
         mlimg=img;
         profname=name;
         profdegree=degree;
         profAddr=addr;
         profSpecs=specs;
        this.type=type;   
         this.autoinc=autoinc;
     }
     
     // For Challenges
     public MyData(String img,String name, int rank, int star,int ldinc,int type,int autoinc){
         mlimg=img;
         chName=name;
         chRank=rank;
         chStar=star;
         chId=ldinc;
        this.type=type;   
         this.autoinc=autoinc;
     }
     
     
}
