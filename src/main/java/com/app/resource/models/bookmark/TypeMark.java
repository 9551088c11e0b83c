/*
 * Bookmark kinds; TEXT is the only constant declared.
 */
package com.app.resource.models.bookmark;

public enum TypeMark {
    TEXT;

    private TypeMark() {
    }
}
