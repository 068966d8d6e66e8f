/*
 * Stores and reads key-value preferences in three named preference files, each opened once and
 * then reused. getPreferenceXml lazily wraps a SecurePreferences file in an RxSharedPreferences
 * and caches it by file name. The use* methods hand that store to a PrefBuild, and set, get and
 * remove go through the default file. The package-level helpers setValue, getValue and removeKey
 * choose the typed preference from the runtime class of a sample value and support only String,
 * Integer, Long, Boolean and Float.
 */
package com.dc.angry.utils.sp;

import android.content.Context;

import com.dc.angry.utils.common.Utils;
import com.dc.angry.widget.R;
import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.securepreferences.SecurePreferences;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public class PreferManager {


    /**
     * File names passed to getPreferenceXml; each constant gives a separate store, so a key
     * written through useDevice is not seen through useDefault.
     */
    private static final String DEFAULT = "dc_angry_default";
    private static final String DEVICE = "dc_angry_device";
    private static final String EVENTS = "dc_angry_events";

    /**
     * Cache of one store per file name, filled on first request and never cleared, so later calls
     * share the same RxSharedPreferences instance.
     */
    private static Map<String,RxSharedPreferences> refMap = new HashMap<>();

    private PreferManager(){

    }

    private static Context getContext(){
        return Utils.getApp();
    }

    /**
     * Opens the store for a path on first use, with the Pkey string resource as the
     * SecurePreferences password, then returns the cached instance; the application context from
     * Utils.getApp must already be available.
     */
    private static RxSharedPreferences getPreferenceXml(String path){

        if(refMap.get(path) == null){
            RxSharedPreferences ref = RxSharedPreferences.create(new SecurePreferences(getContext(),getContext().getString(R.string.Pkey), path));
            refMap.put(path,ref);
        }
        return refMap.get(path);
    }



    /**
     * Unlike useDevice and useEvents, this builder is fixed to Object, which lets set, get and
     * remove pass values of any supported type through it.
     */
    public static PrefBuild<Object> useDefault(){
        return PrefBuild.create().ref(getPreferenceXml(DEFAULT));
    }

    public static <T> PrefBuild<T> useDevice(){
        return PrefBuild.<T>create().ref(getPreferenceXml(DEVICE));
    }

    public static <T> PrefBuild<T> useEvents(){
        return PrefBuild.<T>create().ref(getPreferenceXml(EVENTS));
    }


    //使用DEFAULT设置键值对
    public static <T> void set(String key,T value){
        useDefault().set(key,value);
    }

    /**
     * The value is both the default and the type selector: get("k", 0) reads an Integer and
     * returns 0 when the key is absent.
     */
    public static <T> T get(String key,T value){ return useDefault().get(key,value);}

    public static <T> void remove(String key,T value){ useDefault().remove(key, value); }




    /**
     * Dispatches on the runtime class of value, so a null value throws NullPointerException and a
     * Double or any other type throws ClassCastException; an int argument arrives boxed and takes
     * the Integer branch.
     */
    static  <T> void setValue(RxSharedPreferences ref, String key, T value){
        if(value.getClass() == String.class){
            ref.getString(key).set((String)value);
        }else if(value.getClass() == int.class || value.getClass() == Integer.class){
            ref.getInteger(key).set((Integer)value);
        }else if(value.getClass() == long.class || value.getClass() == Long.class){
            ref.getLong(key).set((Long)value);
        }else if(value.getClass() == boolean.class || value.getClass() == Boolean.class){
            ref.getBoolean(key).set((Boolean)value);
        }else if(value.getClass() == float.class || value.getClass() == Float.class){
            ref.getFloat(key).set((Float)value);
        }else{
            throw new ClassCastException("PreferManager can't find the type of value to set");
        }

    }


    /**
     * Same dispatch as setValue, with value as the fallback for a missing key; for example,
     * getValue(ref, "n", 5L) takes the Long branch and returns the stored long or 5.
     */
    static <T> T getValue(RxSharedPreferences ref, String key, T value){

        if(value.getClass() == String.class){
            return (T)ref.getString(key,(String)value).get();
        }else if(value.getClass() == int.class || value.getClass() == Integer.class){
            return (T)ref.getInteger(key,(Integer)value).get();
        }else if(value.getClass() == long.class || value.getClass() == Long.class){
            return (T)ref.getLong(key,(Long)value).get();
        }else if(value.getClass() == boolean.class || value.getClass() == Boolean.class){
            return (T)ref.getBoolean(key,(Boolean)value).get();
        }else if(value.getClass() == float.class || value.getClass() == Float.class){
            return (T)ref.getFloat(key,(Float)value).get();
        }else{
            throw new ClassCastException("PreferManager can't find the type of value to retrieve");
        }

    }

     /**
      * The value only chooses which typed preference to delete and its content is ignored, so
      * removeKey(ref, "k", 0) deletes the Integer entry under k.
      */
     static <T> void removeKey(RxSharedPreferences ref, String key,T value){

        if(value.getClass() == String.class){
            ref.getString(key,(String)value).delete();
        }else if(value.getClass() == int.class || value.getClass() == Integer.class){
            ref.getInteger(key,(Integer)value).delete();
        }else if(value.getClass() == long.class || value.getClass() == Long.class){
            ref.getLong(key,(Long)value).delete();
        }else if(value.getClass() == boolean.class || value.getClass() == Boolean.class){
            ref.getBoolean(key,(Boolean)value).delete();
        }else if(value.getClass() == float.class || value.getClass() == Float.class){
            ref.getFloat(key,(Float)value).delete();
        }else{
            throw new ClassCastException("PreferManager can't find the type of value to delete");
        }


    }



}
