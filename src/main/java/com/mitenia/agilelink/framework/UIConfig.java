package com.mitenia.agilelink.framework;

/**
 * Look of the device lists. The list fragments and the view model providers read _listStyle to
 * pick their layout manager and card layouts.
 */
public class UIConfig {
    public enum ListStyle {
        List,
        Grid,
        ExpandingList
    }

    public ListStyle _listStyle = ListStyle.List;
}
