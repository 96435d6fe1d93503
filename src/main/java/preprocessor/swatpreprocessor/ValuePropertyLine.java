/*
 * Models a line of the form value | property. It splits at the first "|" and remembers the spacing
 * on both sides of the delimiter, so getLine can rebuild the line with the delimiter in its
 * original column after the value changes.
 */
package preprocessor.swatpreprocessor;

public class ValuePropertyLine extends AbstractLine {

    public static final String DELIMITER = "|";
    private int indexOfDelimiter;
    private int distanceFromValueToDelimiter;
    private int distanceFromDelimiterToProperty;
    private String currentLine;
    private Value value;
    private Value property;

    @Override
    public String[] getProperties() {
        // Exactly one property is reported: the trimmed text after the delimiter.
        return new String[]{this.property.getValue().toString()};
    }

    @Override
    public Value getValue(String properties) {
        // The argument is ignored, because the line holds a single value.
        return this.value;
    }

    /** {@inheritDoc} */
    @Override
    public String getLine() {
        String line = "";
        String val = this.value.getValue().toString();
        String prop = this.property.getValue().toString();

        // The leading padding keeps the delimiter in its original column. For example, with the
        // delimiter at index 16, value "20" and a gap of 4, there are 10 spaces, the value ends at
        // index 12, and "|" lands at 16. If the value grows too long, no padding is added and the
        // delimiter shifts right.
        for (int i = 0; i < (this.indexOfDelimiter - val.length() - this.distanceFromValueToDelimiter); i++) {
            line += " ";
        }
        line += val;
        for (int i = 0; i < this.distanceFromValueToDelimiter; i++) {
            line += " ";
        }
        line += DELIMITER;
        for (int i = 0; i < this.distanceFromDelimiterToProperty; i++) {
            line += " ";
        }

        line += prop;
        return line;
    }

    /** {@inheritDoc} */
    @Override
    public void setLine(String line) {
        this.currentLine = line;
        // The line must contain "|". Otherwise indexOf returns -1 and substring(0, -1) throws.
        this.indexOfDelimiter = line.indexOf(DELIMITER);
        this.value = new Value();
        this.value.setValue(line.substring(0, this.indexOfDelimiter).trim());

        this.property = new Value();
        this.property.setValue(line.substring(this.indexOfDelimiter + 1).trim());

        // set distance from value to delimeter spacing
        int tmp = 0;
        if (!((String) this.value.getValue()).isEmpty()) {
            // Counts whitespace leftward from just before the delimiter. The loop stops at the
            // value's last character, which exists because the value is non-empty.
            for (int i = this.indexOfDelimiter - 1; Character.isWhitespace(line.charAt(i)); i--) {
                tmp++;
            }
            this.distanceFromValueToDelimiter = tmp;
        } else {
            // An empty value gets a gap of four spaces before the delimiter.
            this.distanceFromValueToDelimiter = 4;
        }

        // set distance from delimeter to property spacing
        if (!((String) this.property.getValue()).isEmpty()) {
            tmp = 0;
            // Counts whitespace rightward from just after the delimiter up to the first property
            // character.
            for (int i = this.indexOfDelimiter + 1; Character.isWhitespace(line.charAt(i)); i++) {
                tmp++;
            }
            this.distanceFromDelimiterToProperty = tmp;
        } else {
            this.distanceFromDelimiterToProperty = 1;
        }
    }

    @Override
    public Value[] getComponents() {
        // The value comes first and the property second.
        return new Value[]{this.value, this.property};
    }
}
