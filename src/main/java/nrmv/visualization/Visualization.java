/*
 * Contract for a data view that exposes its data, offers named graph options, displays one and
 * saves it.
 */
package nrmv.visualization;

import java.io.File;

import nrmv.datastore.SpreadSheet;

public interface Visualization {

    public SpreadSheet getData();

    public void save(File save);

    public String[] getGraphOptions();

    public String getSelectedGraphOption();

    public void show(String graphOption);
}
