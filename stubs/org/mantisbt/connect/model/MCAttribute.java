/*
 * Stand-in for the MantisConnect client's model (org.mantisbt.connect.model), which no registry
 * serves: a tracker attribute by id and name.
 */
package org.mantisbt.connect.model;

public class MCAttribute {

    private final long id;
    private final String name;

    public MCAttribute(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
