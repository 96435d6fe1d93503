package preprocessor.swatpreprocessor;

/**
 *
 *
 *
 * This class abstracts the definition of a line. Could be only text, or
 * it could be a value:property: with text
 */
public abstract class AbstractLine {

    /**
     * returns the text of the line.
     *
     * @return the line written back out
     */
    public abstract String getLine();

    /**
     * given text, parse it if needed and set the line.
     *
     * @param line
     */
    public abstract void setLine(String line);

    /**
     *
     *
     * @return the value related to this line
     */
    public abstract Value[] getComponents();

    /**
     *
     *
     * @return the list of properties for this line.
     */
    public String[] getProperties() {
        // Lines without named properties report an empty array, never null, so callers can loop
        // over the result without a check.
        return new String[0];
    }

    /**
     *
     *
     * @param property property to look up
     * @return the value asscoiated with this property
     */
    public Value getValue(String property) {
        // Returns null for every property unless a subclass overrides it; callers must treat null
        // as "property absent".
        return null;
    }
}
