/*
 * Timer action that closes BatchConverter's shared applicationWindow each time it fires; the event
 * is ignored.
 */
package com.galdalix.deskunpdf;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseTimerListener implements ActionListener {
    final ConvertListener listener;

    CloseTimerListener(ConvertListener listener) {
        this.listener = listener;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        BatchConverter.applicationWindow.close();
    }
}
