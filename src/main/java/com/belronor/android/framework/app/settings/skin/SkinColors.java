package com.belronor.android.framework.app.settings.skin;

/**
 * The colours of one part of the skin.
 */
public class SkinColors {
    public int separatorColor;
}
