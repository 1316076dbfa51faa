/*
 * Holds app settings: a fingerprint flag and an openAppWith string, keyed by row id.
 * GLOBAL_SETTING_ID names the fixed id -1 for the row holding the global settings, and the
 * one-argument constructor builds a row with defaults, meaning fingerprint false and openAppWith
 * null. The three-argument constructor follows the column order DaoAppSettingDao reads from a
 * cursor.
 */
package com.ixvonor.data;

public class DaoAppSetting {

    private Long id;
    private boolean fingerPrintSetting;
    private String openAppWith;

    public DaoAppSetting() {
    }

    public DaoAppSetting(Long id, boolean fingerPrintSetting, String openAppWith) {
        this.id = id;
        this.fingerPrintSetting = fingerPrintSetting;
        this.openAppWith = openAppWith;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean getFingerPrintSetting() {
        return fingerPrintSetting;
    }

    public void setFingerPrintSetting(boolean fingerPrintSetting) {
        this.fingerPrintSetting = fingerPrintSetting;
    }

    public String getOpenAppWith() {
        return openAppWith;
    }

    public void setOpenAppWith(String openAppWith) {
        this.openAppWith = openAppWith;
    }

    /** Id of the row that holds the app's global settings. */
    public static final Long GLOBAL_SETTING_ID = -1L;

    /** A row with the default settings. */
    public DaoAppSetting(Long id) {
        this.id = id;
    }

}
