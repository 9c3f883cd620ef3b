/*
 * Prompt displayer for console use: prints a non-null message to standard output and ignores the
 * credentials argument.
 */
package com.galdalix.deskunpdf;

import com.galdalix.common.Credentials2;
import com.galdalix.common.app.PromptDisplayer;

final class ConsoleMessageHandler implements PromptDisplayer {
    @Override
    public final void show(Credentials2 credentials, String message) {
        if (message != null) {
            System.out.println(message);
        }

    }
}
