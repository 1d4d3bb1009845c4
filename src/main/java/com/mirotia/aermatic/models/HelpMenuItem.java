package com.mirotia.aermatic.models;

/**
 * One row of the help menu: an icon resource and its title.
 */
public class HelpMenuItem {
    /**
     * A drawable resource id, not a position in the menu.
     */
    private int icon;

    private String title;

    public HelpMenuItem(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
