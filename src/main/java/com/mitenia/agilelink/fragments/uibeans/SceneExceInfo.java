package com.mitenia.agilelink.fragments.uibeans;

/**
 * Run state of one scene in the scene list: the scene's id and how its last run went
 * (0, 1 or 2, as the scene list adapter draws it).
 */
public class SceneExceInfo {
    private String mSModuleID;
    private int mExceStatus;

    public String getmSModuleID() {
        return mSModuleID;
    }

    public void setmSModuleID(String mSModuleID) {
        this.mSModuleID = mSModuleID;
    }

    public int getmExceStatus() {
        return mExceStatus;
    }

    public void setmExceStatus(int mExceStatus) {
        this.mExceStatus = mExceStatus;
    }
}
