/*
 * Holds the account fields that UserDao writes and reads back, with jid as the row key. Setters
 * exist only for jid, loginName, password and the two tokens, so the other fields change only
 * through the full constructor.
 */
package com.fenvolio.launcherlibrary.bean.db;

import java.util.List;

/**
 * The signed-in account, stored in USER by UserDao. list holds the modules the login answer
 * brings and is not stored.
 */
public class User {
    /**
     * Primitive, so a User from the no-argument constructor has jid 0, not null; UserDao writes
     * the row id back into it after an insert.
     */
    private long jid;
    private String loginName;
    private String password;
    private String realName;
    private String schoolName;
    private int schoolId;
    private String schoolUrl;
    private String photo;
    private String classIds;
    private String accessToken;
    private String refreshToken;
    /**
     * Kept as an int, matching its NOT NULL INTEGER column.
     */
    private int isHttps;
    private long time;
    /**
     * Boxed, so it may be null; UserDao then leaves its column unbound and reads NULL back as
     * null.
     */
    private Long periodId;
    /**
     * Not a constructor argument and has no setter, so a User read back by UserDao has a null
     * list.
     */
    private List<Module> list;

    public User() {
    }

    /**
     * Parameters follow the USER column order in which UserDao.readEntity passes them.
     */
    public User(long jid, String loginName, String password, String realName, String schoolName, int schoolId,
                String schoolUrl, String photo, String classIds, String accessToken, String refreshToken,
                int isHttps, long time, Long periodId) {
        this.jid = jid;
        this.loginName = loginName;
        this.password = password;
        this.realName = realName;
        this.schoolName = schoolName;
        this.schoolId = schoolId;
        this.schoolUrl = schoolUrl;
        this.photo = photo;
        this.classIds = classIds;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.isHttps = isHttps;
        this.time = time;
        this.periodId = periodId;
    }

    public long getJid() {
        return jid;
    }

    public void setJid(long jid) {
        this.jid = jid;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRealName() {
        return realName;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public String getSchoolUrl() {
        return schoolUrl;
    }

    public String getPhoto() {
        return photo;
    }

    public String getClassIds() {
        return classIds;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public int getIsHttps() {
        return isHttps;
    }

    public long getTime() {
        return time;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public List<Module> getList() {
        return list;
    }
}
