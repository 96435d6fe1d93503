package preprocessor.swatpreprocessor;

/**
 *
 *
 * This class abstracts a single line that is not to be edited, it will only be
 * read.
 */
public class PlainLine extends AbstractLine {

    private Value line;

    @Override
    public String getLine() {
        // Throws NullPointerException if setLine was never called.
        return (String) line.getValue();
    }

    @Override
    public void setLine(String line) {
        // The text is wrapped in a Value so that it fits the getComponents contract.
        this.line = new Value();
            this.line.setValue(line);
    }

    @Override
    public Value[] getComponents() {
        return new Value[]{line};
    }


}
