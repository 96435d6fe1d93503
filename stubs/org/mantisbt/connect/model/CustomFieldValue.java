/*
 * Stand-in for the MantisConnect client's model, which no registry serves: the value of one of
 * the tracker's custom fields.
 */
package org.mantisbt.connect.model;

public class CustomFieldValue implements ICustomFieldValue {

    private final MCAttribute field;
    private final String value;

    public CustomFieldValue(MCAttribute field, String value) {
        this.field = field;
        this.value = value;
    }

    public MCAttribute getField() {
        return field;
    }

    public String getValue() {
        return value;
    }
}
