/*
 * Stores a TypeMark as its constant name; reading an unknown or null name makes valueOf throw.
 */
package com.app.resource.models.bookmark;

import org.greenrobot.greendao.converter.PropertyConverter;

public class NoteTypeConverter implements PropertyConverter<TypeMark, String> {
    @Override
    public TypeMark convertToEntityProperty(String databaseValue) {
        return TypeMark.valueOf(databaseValue);
    }

    @Override
    public String convertToDatabaseValue(TypeMark entityProperty) {
        return entityProperty.name();
    }
}
