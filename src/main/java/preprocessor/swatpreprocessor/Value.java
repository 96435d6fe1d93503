package preprocessor.swatpreprocessor;

/**
 * One component of a line: holds the object it was given.
 */
public class Value {

    /**
     * Null until setValue is called; holds the reference it was given.
     */
    private Object value;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
