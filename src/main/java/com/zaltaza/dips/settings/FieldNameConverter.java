/*
 * Transformer that maps a field key string to the field object built by
 * DipRecordFactory.createField; input that is not a String fails the cast.
 */
package com.zaltaza.dips.settings;

import com.zaltaza.dips.logging.DipRecordFactory;

import functional.collections.util.Transformer;

final class FieldNameConverter implements Transformer {

    final DipsCustomFieldList context;

    FieldNameConverter(DipsCustomFieldList ctx) {
        this.context = ctx;
    }

    @Override
    public final Object transform(Object fieldKey) {
        return DipRecordFactory.createField((String) fieldKey);
    }
}
