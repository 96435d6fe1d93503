package preprocessor.swatpreprocessor;

/**
 *
 * This class is supposed to evaluate a line and returna  new class of the
 * correct type abstractLine. Although now all it is checking is is that there
 * is a value in the line.
 */
public class LineEvaluator {
    /**
     * Any line that contains "|" is treated as value/property text; every other line is plain.
     */
    public static Class getType(String line){
        if (line.contains("|")){
            return ValuePropertyLine.class;
        }
        return PlainLine.class;
    }
}
