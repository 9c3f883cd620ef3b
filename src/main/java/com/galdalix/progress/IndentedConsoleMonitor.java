/*
 * Writes task names, two-space-indented subtask names and error messages to standard output, and
 * tracks one owning object by identity through lock and unlock. Button enabling is ignored.
 */
package com.galdalix.progress;

/**
 * Console TaskHost which prints task names and indented subtask names.
 *
 * @see TaskHost
 */
public class IndentedConsoleMonitor implements TaskHost
{

    @Override
    public final Object getOwner()
    {
        return owner;
    }


    @Override
    public final void lock(Object newOwner)
    {
        // Relocking by the current owner is allowed; a different object gets an exception.
        if ( this.owner != null && this.owner != newOwner )
            throw new IllegalStateException("Already locked.");
        this.owner = newOwner;
    }


    @Override
    public final void unlock(Object newOwner)
    {
        // Only the identical current owner can unlock; unlocking a monitor that has no owner also
        // throws.
        if ( owner != null && owner == newOwner )
            owner = null;
        else
            throw new IllegalStateException("Not locked or not owner.");
    }


    @Override
    public final void setError(String errorMessage, Throwable e)
    {
        // The Throwable itself is not printed.
        System.out.println("  ERROR: " + errorMessage);
    }


    @Override
    public final void setSubtaskName(String name)
    {
        System.out.print("  ");
        System.out.println(name);
    }


    @Override
    public final void setTaskName(String name)
    {
        System.out.println(name);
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

    /**
     * One indicator instance is shared by every monitor of this class.
     */
    private final static NullProgressIndicator  progress = new NullProgressIndicator();
    private                     Object           owner;
}
