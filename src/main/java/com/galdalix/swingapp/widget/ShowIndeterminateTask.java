package com.galdalix.swingapp.widget;

// /////////////////////////////////////////////////////////////////////
//
// the following classes are used as deferred runnables to execute
// the appropriate GUI operations on the GUI thread...
    class ShowIndeterminateTask implements Runnable {
        final ProgressBarMonitor owner;

        ShowIndeterminateTask(final ProgressBarMonitor $owner) {this.owner = $owner;}

        @Override
        public final void run() {
            // The busy animation stays on until a later task clears it.
            this.owner.bar.setIndeterminate(true);
            this.owner.bar.setVisible(true);
        }
    }
