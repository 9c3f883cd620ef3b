package com.galdalix.swingapp.widget;

import java.awt.Component;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

import com.galdalix.swingapp.resources.UiUtil;

/**
 * A reusable UI widget that combines a caption label with
 * a horizontal slider/scale.
 *
 */
@SuppressWarnings("serial")
public class LabeledScale extends JPanel {

    /**
     * Constructs a new labeled scale panel.
     * @param parent        the parent JPanel this panel is added to
     * @param caption       the caption string
     * @param options       the tick mark options given as a list of key, value pairs
     */
    public LabeledScale(final JPanel $parent, final String $caption, final Object... $options) {
        // $options alternates Integer key and String label. An odd count fails on the missing
        // label, and wrong types fail the casts in toMap.
        this($parent, $caption, LabeledScale.toMap($options));
    }

    /**
     * Constructs a new labeled scale panel.
     * @param parent        the parent JPanel this panel is added to
     * @param caption       the caption string
     * @param options       the tick mark options given as a Map
     */
    public LabeledScale(final JPanel $parent, final String $caption, final Map<Integer, String> $options) {
        this.setOpaque(false);
        $parent.add(this);
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.capLabel = new JLabel();
        UiUtil.setMnemonicText(this.capLabel, $caption);
        this.capLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        this.add(this.capLabel);

        // Start from the opposite extremes so the first key sets both bounds. An empty map leaves
        // min above max, which JSlider's range model rejects.
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        final Hashtable<Integer, JLabel> labels = new Hashtable<Integer, JLabel>();
        for (final Integer k : (Set<Integer>) $options.keySet()) {
            final String  val = $options.get(k);
            final Integer v   = k;
            if (min > v) {
                min = v;
            }
            if (max < v) {
                max = v;
            }
            // Each key becomes a tick position labelled with its string; the slider spans from the
            // smallest key to the largest.
            labels.put(k, new JLabel(val));
        }
        this.scale = new JSlider(min, max);
        this.add(this.scale);
        this.scale.setPaintTicks(true);
        this.scale.setPaintLabels(true);
        this.scale.setLabelTable(labels);
    }

    /**
     * Returns the current selection.
     * @return  the currently-selected scale value
     */
    public final int getSelection() {
        return this.scale.getValue();
    }

    /**
     * Sets the current selection.
     * @param sel   the value to set
     */
    public final void setSelection(final int $sel) {
        this.scale.setValue($sel);
    }

    /**
     * Enables or disables the labeled scale (including the
     * caption label and the slider itself).
     * @param $flag     true to enable, false to disable
     */
    @Override
    public final void setEnabled(final boolean $flag) {
        // Enables or disables both the slider and the caption, so they always match.
        super.setEnabled($flag);
        this.scale.setEnabled($flag);
        this.capLabel.setEnabled($flag);
    }

    /**
     * Returns the underlying slider object.
     */
    public final JSlider getSlider() {
        return this.scale;
    }

    // implementation harness
    private JSlider scale;
    private JLabel  capLabel;

    // convert a list of Object parameters to a Map<Integer,String> for use as the slider's labels.
    private static Map<Integer, String> toMap(final Object... options) {
        final Map<Integer, String> result = new HashMap<Integer, String>();
        for (int i = 0; i < options.length; i += 2) {
            final Integer key = (Integer) options[i];
            final String  val = (String) options[i + 1];
            // A repeated key keeps the last label given for it.
            result.put(key, val);
        }
        return result;
    }
}
