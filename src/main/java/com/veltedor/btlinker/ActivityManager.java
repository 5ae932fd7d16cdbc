/*
 * Keeps a static list of activities so they can all be finished together. addActivity appends one,
 * and finishAllActivity calls finish on each non-null entry and then empties the list.
 */
package com.veltedor.btlinker;

import android.app.Activity;

import java.util.ArrayList;

public class ActivityManager {
    private static final ActivityManager activityManager = new ActivityManager();
    private static ArrayList<Activity> activityList = new ArrayList<Activity>();
    private ActivityManager(){    
    }    
    public static ActivityManager getInstance(){
        
        return activityManager;
    }     
      
    public  static void addActivity(Activity activity){    
        // There is no duplicate check, so an activity added twice is stored twice and has finish
        // called twice.
        activityList.add(activity);
    }     
    public static void finishAllActivity(){    
         for(Activity ac:activityList){
             if(ac!=null){
                 ac.finish();
                 System.out.println(ac.toString()+"=============");
             }
         }
         activityList.clear();
    }  
}
