package com.mitenia.agilelink.fragments.uibeans;

/**
 * One icon a scene can use: its drawable resource and the name it is saved under.
 */
public class SceneImageInfo {
    /** "" until an icon is chosen. */
    private String imageName = "";
    private int resourceID;

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public int getResourceID() {
        return resourceID;
    }

    public void setResourceID(int resourceID) {
        this.resourceID = resourceID;
    }
}
