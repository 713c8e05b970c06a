/*
 * Keeps subscription flags in a private SharedPreferences file named "subscription", one boolean
 * per key, behind an eagerly created singleton. Each method opens the file from the given context
 * and returns false without touching it when the context is null. Writes use commit, so they are
 * synchronous and report whether the write succeeded.
 */
package com.obrilor.kuaikan.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SubScriptionUtils {
    private static SubScriptionUtils instance = new SubScriptionUtils();
    
    private static final String SUBSCRIPTION_SP_NAME = "subscription";

    public static synchronized SubScriptionUtils getInstance(){
        if(instance == null){
            instance = new SubScriptionUtils();
        }
        return instance;
    }
    
    /**
     * True when the file holds any entry at all, so a key stored as false still counts.
     */
    public boolean hasSubScription(Context mContext){
        boolean value = false;
        if(mContext != null){
            SharedPreferences sp = mContext.getSharedPreferences(SUBSCRIPTION_SP_NAME, Context.MODE_PRIVATE);
            if(sp != null){
                Map<String, ?> map = sp.getAll();
                if(map != null && map.size() > 0){
                    value = true;
                }
            }
        }
        return value;
    }
    
    public boolean removeSubScription(Context mContext, String key){
        boolean value = false;
        if(mContext != null){
            SharedPreferences sp = mContext.getSharedPreferences(SUBSCRIPTION_SP_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(key);
            value = editor.commit();
        }
        return value;
    }
    
    public boolean putSubScription(Context mContext, String key, Boolean value){
        boolean isSuccess = false;
        if(mContext != null){
            SharedPreferences sp = mContext.getSharedPreferences(SUBSCRIPTION_SP_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // value is auto-unboxed here, so a null Boolean throws NullPointerException.
            editor.putBoolean(key, value);
            isSuccess = editor.commit();
        }
        return isSuccess;
    }
    
    /**
     * Tests only that the key is present, so a subscription stored as false still exists.
     */
    public boolean subscriptionExits(Context mContext, String key){ 
        boolean value = false;
        if(mContext != null){
            SharedPreferences sp = mContext.getSharedPreferences(SUBSCRIPTION_SP_NAME, Context.MODE_PRIVATE);
            value = sp.contains(key);
        }
        
        return value;
    }
}
