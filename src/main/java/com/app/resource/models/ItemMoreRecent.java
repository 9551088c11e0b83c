/*
 * Plain holder with no constructor; callers set title and groupIndex directly.
 */
package com.app.resource.models;

/**
 * The "more" row under an expanded group of recent files; groupIndex is that group's index.
 */
public class ItemMoreRecent {
    public String title;
    public int groupIndex;
}
