/*
 * Holds one row of the upgrade dialog: title, summary, drawable resource and color int. The
 * no-argument form leaves all of these empty and serves as the placeholder for the final button
 * row.
 */
package com.google.android.utils.iap;

public class ProFeature {
    private String title, summary;
    private int iconRes, color;

    public ProFeature(String title, String summary, int iconRes, int color) {
        this.title = title;
        this.summary = summary;
        this.iconRes = iconRes;
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public ProFeature() {
    }

}
