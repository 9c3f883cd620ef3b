/*
 * Moves a PageSelector limited to pages 1 to 5 with its page actions and typed entries, checking
 * the selection, the field text and how many action events a listener receives.
 */
package com.galdalix.swingapp.widget;

import static org.junit.Assert.assertEquals;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.junit.Test;

public class PageSelectorTest {

    /**
     * An instance field, not a local, because the anonymous listener below must increment it.
     */
    private int fired;

    @Test
    public void movesOnlyWithinItsPagesAndResetsBadEntries() {
        PageSelector selector = new PageSelector();
        selector.setMinimum(1);
        selector.setMaximum(5);
        selector.setSelection(1);
        selector.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fired++;
            }
        });

        new NextPageRunnable(selector).run();
        new LastPageRunnable(selector).run();
        assertEquals(5, selector.getSelection());
        // Moving from 1 to 2 and then to 5 gives one event each.
        assertEquals(2, fired);
        // past the last page nothing happens
        new NextPageRunnable(selector).run();
        assertEquals(5, selector.getSelection());
        assertEquals(2, fired);

        selector.page.setText("3");
        selector.commitPageEntry();
        assertEquals(3, selector.getSelection());
        selector.page.setText("9");
        selector.commitPageEntry();
        // 9 is above the maximum of 5, so the entry is refused and the field shows page 3 again.
        assertEquals("3", selector.page.getText());
        selector.page.setText("three");
        selector.commitPageEntry();
        assertEquals("3", selector.page.getText());
        // Only the accepted 3 fired, so the refused 9 and "three" added no event.
        assertEquals(3, fired);

        new SelectMinPageTask(selector).run();
        assertEquals(1, selector.getSelection());
        new SelectPreviousPageTask(selector).run();
        // Already on the first page, so previous stays at 1.
        assertEquals(1, selector.getSelection());
    }
}
