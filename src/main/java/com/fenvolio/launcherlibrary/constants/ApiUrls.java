/*
 * Builds the launcher's endpoint addresses by joining static host and path fragments, and exposes
 * them through instance getters on the single INSTANCE. Static fields are initialized in textual
 * order, so each URL field may only join fragments declared above it; a fragment moved below its
 * use would be read as null and appear as "null" inside the string. The version-check and login
 * URLs carry a fixed scheme, while the module, authority, token and note URLs carry none.
 * getProtocol returns a scheme chosen by a stored preference.
 */
package com.fenvolio.launcherlibrary.constants;

import android.content.Context;

import com.fenvolio.launcherlibrary.utils.storage.SharedPrefs;

import org.jetbrains.annotations.NotNull;

/**
 * API列表
 */

public final class ApiUrls {

    private ApiUrls() {
    }

    /**
     * The getters read static fields when they are called, so it does not matter that INSTANCE is
     * created before the strings below are assigned.
     */
    public static final ApiUrls INSTANCE = new ApiUrls();
    private static String imHost = "i.im.service.example/";
    private static String schoolApiBase = "school.service.example/api-service-wisdomclassroom/";
    private static String schoolHost = "school.service.example/";

    private static String commonServicePath = "app-common-service/";
    private static String teacherPath = "wisdomTeacher/";
    private static String studentPath = "wisdomStudent/";
    private static String userPath = "user/";
    private static String accessTokenPath = "accesstoken-control/";

    /**
     * 版本更新
     */
    @NotNull
    private static String checkVersionFile = "checkAppVersion.do";  // 版本检测
    @NotNull
    public final String getCheckVersionFile() {
        return this.checkVersionFile;
    }
    @NotNull
    private static String checkVersionUrl = "http://" + imHost + commonServicePath + checkVersionFile;
    @NotNull
    public final String getCheckVersionUrl() {
        return this.checkVersionUrl;
    }

    /**
     * 登录
     */
    // 教师登录
    @NotNull
    private static String teacherLoginUrl = "https://" + schoolApiBase + teacherPath + "login";
    @NotNull
    public final String getTeacherLoginUrl() {
        return this.teacherLoginUrl;
    }
    // 学生登录
    @NotNull
    private static String studentLoginUrl = "https://" + schoolApiBase + studentPath + "login";
    @NotNull
    public final String getStudentLoginUrl() {
        return this.studentLoginUrl;
    }

    /**
     * 模块查询
     */
    @NotNull
    private static String moduleUrl = schoolApiBase + "moudle";
    @NotNull
    public final String getModuleUrl() {
        return this.moduleUrl;
    }

    /**
     * 认证
     */
    @NotNull
    private static String authorityUrl = schoolApiBase + userPath + "authority";
    @NotNull
    public final String getAuthorityUrl() {
        return this.authorityUrl;
    }
    @NotNull
    private static String tokensUrl = schoolHost + accessTokenPath + "tokens";
    @NotNull
    public final String getTokensUrl() {
        return this.tokensUrl;
    }

    /**
     * 签名密钥版本
     */
    @NotNull
    private static String keyVersion = "v1";
    @NotNull
    public final String getKeyVersion() {
        return this.keyVersion;
    }

    /**
     * 笔记
     */
    @NotNull
    private static String noteListUrl = schoolApiBase + "note/list";
    @NotNull
    public final String getNoteListUrl() {
        return this.noteListUrl;
    }
    @NotNull
    private static String noteUploadUrl = schoolApiBase + "note/upload";
    @NotNull
    public final String getNoteUploadUrl() {
        return this.noteUploadUrl;
    }
    @NotNull
    private static String noteDeleteUrl = schoolApiBase + "note/delete";
    @NotNull
    public final String getNoteDeleteUrl() {
        return this.noteDeleteUrl;
    }

    @NotNull
    public final String getProtocol(@NotNull Context context) {
        return SharedPrefs.getInt(context,
                PrefKeys.ConfigKeys.INSTANCE.getHttpPrefixKey(),
                0) == 0 ? "http://" : "https://";
    }

}
