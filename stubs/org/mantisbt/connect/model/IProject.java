/*
 * Stand-in for the MantisConnect client's model, which no registry serves.
 */
package org.mantisbt.connect.model;

public interface IProject {

    long getId();
}
