/*
 * Holds one launcher entry as plain fields: the long constructor sets the stored fields, while
 * packageName and iconDrawable are set only through their setters, so entries built from the long
 * constructor have both null.
 */
package com.fenvolio.launcherlibrary.bean.db;

import android.graphics.drawable.Drawable;

/**
 * A launcher entry: a school module from the server (stored in MODULE by ModuleDao) or an
 * installed app (type -1, packageName and iconDrawable set, never stored).
 */
public class Module {
    /**
     * Boxed, so it stays null for entries made with the no-argument constructor until setRid is
     * called.
     */
    private Long rid;
    private int id;
    /**
     * Installed apps carry -1 here, and modules that only open a web address carry
     * ModuleType.urlType, which is 3.
     */
    private int type;
    private String downloadUrl;
    private String msg;
    private String name;
    private String icon;
    private String url;
    // Entries built on the device are enabled; the server's list says enable 0 where it is not.
    private int enable = 1;
    /**
     * Entries that name no page take PageConfig.defaultPage, which is 1.
     */
    private int pageNum;
    private int pageType;
    private transient String packageName;
    private transient Drawable iconDrawable;

    public Module() {
    }

    /**
     * Takes enable as given, 0 included, so the default of 1 applies only to the no-argument
     * constructor.
     */
    public Module(Long rid, int id, int type, String downloadUrl, String msg, String name, String icon,
                  String url, int enable, int pageNum, int pageType) {
        this.rid = rid;
        this.id = id;
        this.type = type;
        this.downloadUrl = downloadUrl;
        this.msg = msg;
        this.name = name;
        this.icon = icon;
        this.url = url;
        this.enable = enable;
        this.pageNum = pageNum;
        this.pageType = pageType;
    }

    public Long getRid() {
        return rid;
    }

    public void setRid(Long rid) {
        this.rid = rid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public void setIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
    }
}
