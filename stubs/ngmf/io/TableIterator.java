/*
 * Stand-in for the modelling framework's table iterator (ngmf.io), which no registry serves.
 */
package ngmf.io;

import java.util.Iterator;

/** A row iterator that can pass over rows. */
public interface TableIterator<T> extends Iterator<T> {

    /** Passes over n rows. */
    void skip(int n);
}
