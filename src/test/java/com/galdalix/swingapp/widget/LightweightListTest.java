package com.galdalix.swingapp.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.Test;

/** The list that the thumbnails pane shows its pages in. */
public class LightweightListTest {

    private static ItemRenderer item(final int width, final int height) {
        return new ItemRenderer() {
            public Dimension getPreferredSize() {
                return new Dimension(width, height);
            }

            public String getText() {
                return "page";
            }

            public void drawCell(Graphics2D g, Rectangle bounds, float zoom, boolean selected) {
            }

            public void reset() {
            }
        };
    }

    private static LightweightList list(int items) {
        LightweightList list = new LightweightList(false, 150);
        list.setSize(150, 400);
        for (int i = 0; i < items; i++) list.add(item(200, 100));
        return list;
    }

    @Test
    public void findItemHitsTheCellUnderThePoint() {
        LightweightList list = list(2);
        Rectangle second = list.getCellBounds(1, 1);
        assertEquals(1, list.findItem(second.x + 5, second.y + 5));
    }

    @Test
    public void anUnscaledListSizesItsCellsAtItsItemsSize() {
        LightweightList list = new LightweightList(null, false, false, 150);
        list.add(item(200, 100));
        // spacing 3 and a margin of 8 above and below
        assertEquals(3 + 16 + 100, list.getCellBounds(0, 0).height);
    }

    @Test
    public void showSelectionScrollsTheSelectedItemIntoView() {
        LightweightList list = list(10);
        JScrollPane pane = new JScrollPane(list);
        pane.setSize(170, 150);
        pane.doLayout(); // as a shown pane is laid out
        pane.getViewport().doLayout();
        list.getSelectionModel().setSelectionInterval(8, 8);
        list.showSelection();
        assertTrue(pane.getViewport().getViewRect().intersects(list.getCellBounds(8, 8)));
    }

    @Test
    public void removingReportsOnlyIndicesThatWereInTheList() {
        LightweightList list = list(3);
        final List<String> removed = new ArrayList<String>();
        list.getModel().addListDataListener(new ListDataListener() {
            public void intervalRemoved(ListDataEvent e) {
                removed.add(e.getIndex0() + "-" + e.getIndex1());
            }

            public void intervalAdded(ListDataEvent e) {
            }

            public void contentsChanged(ListDataEvent e) {
            }
        });
        list.remove(item(200, 100)); // not in the list
        list.remove(1, 5);
        assertEquals("[1-2]", removed.toString());
        assertEquals(1, list.getItemCount());
    }
}
