package com.galdalix.deskunpdf.controller;

import com.galdalix.progress.PageSequence;

class PasswordCheck extends PageSequence {
    final String password;
    final Controller controller;

    PasswordCheck(Controller controller, String name, int count, String password) {
        super(name, count);
        this.controller = controller;
        this.password = password;
    }

    /**
     * The index is ignored. Every call sends the same report through the controller.
     */
    @Override
    protected final boolean isLastPage(int index) {
        return this.controller.sendReport(this.password);
    }
}
