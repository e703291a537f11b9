/*
 * Tab descriptor that adds icon, name and compose drawable resource ids, a red point config string
 * and a theme id to FragClassifyEntity. Equality depends on the inherited id alone.
 */
package com.zaltatro.shortvideoapp.module.homepage.entity;

public class FragTabClassifyEntity extends FragClassifyEntity {

    /**
     * The icon id defaults to -1, while the name and compose drawable ids default to 0 until they
     * are set.
     */
    protected int fragTabIconResId = -1;
    protected int fragTabNameResId;

    protected int composeDrawableResId;

    /**
     * Starts as an empty string rather than null, so readers get a non-null value before any
     * setter runs.
     */
    protected String redPointConfig = "";

    protected int themeId; // 替换主题

    public String getRedPointConfig() {
        return redPointConfig;
    }

    public void setRedPointConfig(String redPointConfig) {
        this.redPointConfig = redPointConfig;
    }

    public int getFragTabNameResId () {
        return fragTabNameResId;
    }

    public void setFragTabNameResId (int fragTabNameResId) {
        this.fragTabNameResId = fragTabNameResId;
    }

    public void setComposeDrawableResId(int composeDrawableResId) {
        this.composeDrawableResId = composeDrawableResId;
    }

    public int getComposeDrawableResId() {
        return composeDrawableResId;
    }

    public int getFragTabIconResId () {
        return fragTabIconResId;
    }

    public void setFragTabIconResId (int fragTabIconResId) {
        this.fragTabIconResId = fragTabIconResId;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Two tabs are equal when both are FragTabClassifyEntity with the same id. Resource ids, theme
     * id and red point config are ignored, so tabs that differ only in appearance compare equal.
     * The instanceof test also rejects null.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (null == obj || !(obj instanceof FragTabClassifyEntity)) {
            return false;
        }

        if (id != ((FragTabClassifyEntity)obj).id) {
            return false;
        }
        return true;
    }

}
