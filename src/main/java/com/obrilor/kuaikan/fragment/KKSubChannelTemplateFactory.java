/*
 * Keeps a lazily created, shared registry that maps template names to fragment classes and builds
 * a new fragment for a name by reflection. Registration ignores empty names and null classes, and
 * a later registration replaces the class stored under the same name.
 */
package com.obrilor.kuaikan.fragment;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * 子频道模板工厂
 * 
 */
public class KKSubChannelTemplateFactory {

    private static KKSubChannelTemplateFactory mChannelTemplateFactory;

    public static KKSubChannelTemplateFactory getInstance() {
        if (mChannelTemplateFactory == null) {
            mChannelTemplateFactory = new KKSubChannelTemplateFactory();
        }
        return mChannelTemplateFactory;
    }

    private HashMap<String, Class<?>> mTemplates = new HashMap<String, Class<?>>();

    /**
     * 注册模板到子频道模板工厂
     * 
     * @param templeicName
     *            模板名，即template字段.
     */
    public void registerTemplate(String templeicName, Class<?> className) {
        try {
            if (!TextUtils.isEmpty(templeicName) && className != null) {
                mTemplates.put(templeicName, className);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据模板名生成相应的子频道碎片
     * 
     * @param templeicName
     * @return 子频道碎片，失败时为null
     */
    public KKSubChannelBaseFragment newTemplate(String templeicName) {
        KKSubChannelBaseFragment channel = null;
        try {
            // An unknown name, a class without an accessible no-argument constructor, or a class
            // that is not a KKSubChannelBaseFragment throws here; the exception is printed and
            // null is returned.
            channel = (KKSubChannelBaseFragment) mTemplates.get(templeicName).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channel;
    }

    public void registerSubChannelTemplates() {
        // Calls the static register methods of KKSubChannelFragment and KKMainTagFragment.
        KKSubChannelFragment.register();
        KKMainTagFragment.register();
    }

}
