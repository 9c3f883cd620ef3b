/*
 * Turns task events into short prefixed lines on standard output, using the same identity-based
 * owner locking as the indented console monitor. It prints an extra number taken from the first
 * page subtask of each run, until a completion subtask resets it.
 */
package com.galdalix.progress;

/**
 * Console TaskHost which prints prefixed lines: '!' for task names,
 * '|' for subtasks and pages, '#' for errors.
 *
 * @see TaskHost
 */
public class PrefixedConsoleMonitor implements TaskHost
{

    @Override
    public final Object getOwner()
    {
        return owner;
    }


    @Override
    public final void lock(Object newOwner)
    {
        if ( owner != null && owner != newOwner )
            throw new IllegalStateException("Already locked.");
        owner = newOwner;
    }


    @Override
    public final void unlock(Object newOwner)
    {
        if ( owner != null && owner == newOwner )
            owner = null;
        else
            throw new IllegalStateException("Not locked or not owner.");
    }


    @Override
    public final void setError(String errorMessage, Throwable e)
    {
        System.out.println("#" + errorMessage);
    }
    
    /**
     * -1 means no page subtask has been seen since the last reset.
     */
    int firstPage = -1;


    @Override
    public final void setSubtaskName(String name)
    {
        if ( name.startsWith("Page") )
        {
            // Names are split on single spaces. For "Page 2 x 7" the first call prints "|7" and
            // then "|2", while later calls print only the second word. A name with fewer than four
            // words, or a non-numeric fourth word, throws.
            String[] parts = name.split (" ");
            if ( firstPage < 0 )
            {
                firstPage = Integer.parseInt(parts[3]);
                System.out.println("|" + firstPage );
            }
            System.out.println("|" + parts[1]);
        }
        else
        if ( name.startsWith("Pre"))
            System.out.println("|S");
        else
        if ( name.startsWith("Comp"))
        {
            // Clearing firstPage makes the next page subtask print its fourth word again.
            System.out.println("|R");
            firstPage = -1;
        }
        else            
            System.out.println("|" + name);
    }


    @Override
    public final void setTaskName(String name)
    {
        // Empty task names produce no output.
        if (!name.isEmpty())
            System.out.println("!" + name);
    }


    @Override
    public final void enableButtons(int action)
    {
    }


    @Override
    public final ProgressIndicator getProgressIndicator()
    {
        return progress;
    }

    private final static NullProgressIndicator  progress = new NullProgressIndicator();
    private                     Object           owner;
}
