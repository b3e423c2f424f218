package com.zaltaza.dips.settings;

import com.zaltaza.dips.logging.DipRecordFactory;

/**
 * Turns a stored field key into a field object through DipRecordFactory.
 */
final class FieldNameConverter implements a.a.a.c {

    final DipsCustomFieldList context;

    FieldNameConverter(DipsCustomFieldList ctx) {
        this.context = ctx;
    }

    @Override
    public final Object a(Object fieldKey) {
        // The key must be a String; any other type throws ClassCastException.
        return DipRecordFactory.createField((String) fieldKey);
    }
}
