/*
 * Node of the nesting tree swept by ColumnTreeBuilder, where each node covers one span and nested
 * spans are its children. Open children sit in children and move to closedChildren when they
 * finish. advance is called at a span's end. Once the node has no open children, advance hands it
 * to its parent's closed list and returns the node the sweep continues in, climbing past ancestors
 * that are already complete. updateStats derives depth from the deepest closed child and maxCount
 * from the summed weights of closed children, and getWeight takes the larger of the two.
 */
package com.galdalix.stingray.styledtext.internal;

import java.util.Iterator;
import java.util.LinkedList;

public class TreeNode {
    LinkedList children;
    LinkedList closedChildren;
    TreeNode parent;
    TreeNode minChild;
    int bestEdge;
    int maxPos;
    int depth;
    int maxCount;
    int position;
    /**
     * Set by the sweep when a span ends while deeper spans are still open; isComplete needs this
     * flag before such a node can be climbed past.
     */
    boolean closed;

    public TreeNode(int position) {
        children = new LinkedList();
        closedChildren = new LinkedList();
        this.depth = 0;
        this.position = position;
    }

    private void addChild(TreeNode child) {
        child.parent = this;
        children.add(child);
    }

    public void moveToClosed(TreeNode child) {
        children.remove(child);
        closedChildren.add(child);
    }

    public boolean isComplete() {
        return ((children.size() == 0) && (parent != null) && closed);
    }

    /**
     * A node with open children is returned unchanged after its stats update, so the sweep stays
     * in it.
     */
    public TreeNode advance(int position) {
        updateStats(position);
    
        if ((children.size() <= 0) && (parent != null)) {
            parent.moveToClosed(this);
    
            // A parent marked closed may itself be finished. Each complete ancestor is updated and
            // moved to its own parent's closed list, and the first incomplete one is returned.
            if (parent.closed) {
                TreeNode parent = this.parent;
    
                // climb while the ancestors are finished as well
                while (parent.isComplete()) {
                    parent = parent.ascend(position);
                }
    
                return parent;
            } else {
                return parent;
            }
        } else {
            return this;
        }
    }

    private TreeNode ascend(int position) {
        updateStats(position);
        parent.moveToClosed(this);
    
        return parent;
    }

    /**
     * With no closed children, depth becomes 1. A node with two leaf children gets depth 2 and a
     * summed weight of 1 + 1 = 2, so maxCount becomes 2 at this position and the node's weight is
     * 2.
     */
    private void updateStats(int position) {
        Iterator iter = closedChildren.iterator();
        int sum = 0;

        bestEdge = position;

        while (iter.hasNext()) {
            TreeNode child = (TreeNode) iter.next();

            // Ties go to the later child. depth is copied only when this branch is taken, and the
            // increment below applies on every call.
            if ((minChild == null) || (minChild.depth <= child.depth)) {
                minChild = child;
                depth = minChild.depth;
                bestEdge = position;
            }

            sum += child.getWeight();
        }

        depth++;

        // maxCount keeps the largest sum seen over calls, and maxPos the position of that call.
        if (maxCount < sum) {
            maxCount = sum;
            maxPos = position;
        }
    }

    public TreeNode newChild(int position) {
        TreeNode node = new TreeNode(position);
        addChild(node);
        return node;
    }

    public int getWeight() {
        return Math.max(maxCount, depth);
    }

    /**
     * Builds a parenthesised text tree indented three spaces per level, listing open children
     * before closed ones. The line shows maxPos and the multiple count first when maxCount is at
     * least depth; otherwise it shows bestEdge and the single count first.
     */
    public String describe(int indent) {
        String padding = "";
        int count = indent;

        while (count-- > 0) {
            padding += "   ";
        }

        String description = "";

        description += padding + "(" + "\n";
        description += padding + "   " + position + "-";

        if (maxCount >= depth) {
            description += maxPos + " multiple-" + maxCount + " single-" + depth + "\n";
        } else {
            description += bestEdge + " single-" + depth + " multiple-" + maxCount + "\n";
        }

        if (children.size() > 0) {
            Iterator iter = children.iterator();

            while (iter.hasNext()) {
                TreeNode child = (TreeNode) iter.next();
                description += child.describe(indent + 1) + "\n";
            }
        }

        if (closedChildren.size() > 0) {
            Iterator iter = closedChildren.iterator();

            while (iter.hasNext()) {
                TreeNode child = (TreeNode) iter.next();
                description += child.describe(indent + 1) + "\n";
            }
        }

        description += padding + ")";
        return description;
    }

    public String toString() {
        return describe(0);
    }
}
