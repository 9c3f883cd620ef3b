/*
 * Wraps another ConvertibleDocument and forwards every interface call to it unchanged. Subclasses
 * override selected calls and reach the wrapped object through getDelegate.
 */
package com.galdalix.progress;

import java.util.Iterator;

public class DelegatingTask implements ConvertibleDocument {

    public DelegatingTask(ConvertibleDocument delegate) {
        this.delegate = delegate;
    }

    /**
     * getDelegate and getDisplayName are final, so subclasses can intercept the other calls but
     * not these two.
     */
    public final ConvertibleDocument getDelegate() {
        return delegate;
    }

    @Override
    public final String getDisplayName() {
        return delegate.getDisplayName();
    }

    @Override
    public int getState() {
        return delegate.getState();
    }

    @Override
    public String getName() {
        return delegate.getName();
    }

    @Override
    public String getId() {
        return delegate.getId();
    }

    @Override
    public int getPageCount() {
        return delegate.getPageCount();
    }

    @Override
    public int getPageIndex() {
        return delegate.getPageIndex();
    }

    @Override
    public void setState(int code, Object context) {
        delegate.setState(code, context);
    }

    @Override
    public void setError(String message, Throwable error) {
        delegate.setError(message, error);
    }

    @Override
    public Iterator pages() {
        return delegate.pages();
    }

    @Override
    public int getProgressMode() {
        return delegate.getProgressMode();
    }

    /**
     * Set once in the constructor and never reassigned, so a null delegate makes every forwarding
     * call throw NullPointerException.
     */
    private ConvertibleDocument delegate;

}
