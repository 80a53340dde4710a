package com.ixtazo.twipe_sdk.internal.adapter.section;

/**
 * One section of the section drop-down.
 */
public class SectionItem {

    private final String menuName;

    public SectionItem(String menuName) {
        this.menuName = menuName;
    }

    public String getMenuName() {
        return menuName;
    }
}
