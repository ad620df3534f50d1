package app.cli;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.cli.AlreadySelectedException;
import org.apache.commons.cli.Option;

/**
 * A group of options of which only one may be selected.
 */
public class OptionGroup implements Serializable
{
    /** the options in the group */
    private Map optionMap = new HashMap();

    /** the currently selected option name */
    private String selected;

    /** specified whether this group is required */
    private boolean required;

    /**
     * Selects the given option.
     * @param option the option that is selected
     * @throws AlreadySelectedException if another option from this group has
     * already been selected.
     */
    public void setSelected( Option option ) throws AlreadySelectedException
    {
        // Selecting the already selected option again is allowed; a different option throws, so at
        // most one option per group is selected, compared by getOpt().
        if (selected == null ||  selected.equals( option.getOpt() ) )
        {
            // A null getOpt() on the first selection leaves selected null, so the group still reads as
            // unselected.
            selected = option.getOpt();
        }
        else
        {
            // selected is left unchanged when this throws.
            throw new AlreadySelectedException( "The option '" + option.getOpt()
                    + "' was specified but an option from this group has already been selected: '" + selected + "'" );
        }
    }

    /**
     * Method to return a String representation of the options in this group
     * @return a String representation of the options in this group
     */
    @Override
    public String toString()
    {
        // Output is entries inside "[" and "]", separated by ", "; an empty group gives "[]".
        StringBuffer buff = new StringBuffer();

        // Order follows HashMap values, not insertion order.
        Iterator iter = getOptions().iterator();

        buff.append( "[" );

        while ( iter.hasNext() )
        {
            Option option = (Option) iter.next();

            // Uses "-" with getOpt() when present, otherwise "--" with getLongOpt().
            if ( option.getOpt() != null )
            {
                buff.append( "-" ).append( option.getOpt() );
            }
            else
            {
                buff.append( "--" ).append( option.getLongOpt() );
            }

            buff.append( " " ).append( option.getDescription() );

            if ( iter.hasNext() )
            {
                buff.append( ", " );
            }
        }

        buff.append( "]" );

        return buff.toString();
    }

    /**
     * method to return the options in the group
     * @return the options in this group
     */
    public Collection getOptions()
    {
        return optionMap.values();
    }

    /**
     * method to return the selected option
     * @return the selected option
     */
    public String getSelected()
    {
        return selected;
    }

    /**
     * method to check whether the group is required or not
     * @return whether or not this OptionGroup is required
     */
    public boolean isRequired()
    {
        return required;
    }
}
