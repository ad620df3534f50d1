package app.cli;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

/**
 * Parses command line arguments against a set of options.
 */
public interface CommandParser {
    /**
     * Parses the given command line arguments.
     *
     * @param options the <code>Options</code> specified by the application.
     * @param arguments the command line arguments to be parsed
     * @param stopAtNonOption specifies whether to continue parsing the arguments if a
     * non option is encountered.
     *
     * @return the <code>CommandLine</code> instance containing parsed options and arguments.
     */
    CommandLine parse( Options options, String[] arguments, boolean stopAtNonOption );
}
