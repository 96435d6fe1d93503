package nrmv.help;

/**
 * A help page; HelpTree keeps one and reads nothing from it.
 */
public class Help {

}
