/*
 * Turns the rectangles' extents along one axis into a nesting tree of TreeNodes. Each rectangle
 * yields a start and an end Edge, and the edges are sorted with EdgeComparator. A sweep then opens
 * a child of the current node at every start and advances or closes a node at every end.
 * Overlapping spans therefore become nested nodes, and TreeNode computes their statistics as they
 * finish.
 */
package com.galdalix.stingray.styledtext.internal;

import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Comparator;

public class ColumnTreeBuilder {
    static final Comparator EDGE_ORDER = new EdgeComparator();
    public boolean debug;
    public static final int LOW = 0;
    public static final int HIGH = 1;
    private Rectangle[] rects;
    private Edge[] edges;

    public ColumnTreeBuilder(Rectangle[] rects) {
        this.rects = rects;
        edges = new Edge[rects.length * 2];
    }

    /**
     * An axis equal to Edge.KIND_START (0) uses x and width; any other value uses y and height. At
     * least one rectangle is needed, since edges[0] is read.
     */
    public TreeNode buildTree(int axis) {
        for (int i = 0; i < rects.length; i++) {
            Rectangle rect = rects[i];
            Edge start;
            Edge end;

            if (axis == Edge.KIND_START) {
                start = new Edge(this, i, rect.x, Edge.KIND_START);
                end = new Edge(this, i, rect.x + rect.width, Edge.KIND_END);
            } else {
                start = new Edge(this, i, rect.y, Edge.KIND_START);
                end = new Edge(this, i, rect.y + rect.height, Edge.KIND_END);
            }

            start.pair = end;
            end.pair = start;
            edges[(i * 2) + 0] = start;
            edges[(i * 2) + 1] = end;
        }

        Arrays.sort(edges, EDGE_ORDER);

        if (debug) {
            System.out.println("edges: " + Arrays.toString(edges));
        }

        Edge last = null;
        TreeNode root = new TreeNode(0);
        TreeNode current = root;
        root.position = edges[0].position;

        for (int i = 0; i < edges.length; i++) {
            Edge edge = edges[i];
            last = edge;

            if (edge.isStart()) {
                TreeNode node = current.newChild(edge.position);
                edge.node = node;
                current = node;
            } else {
                // If the matching start opened a node other than the current one, that node is
                // only marked closed. It is finished later, when advance climbs through it.
                if (edge.pair.node == current) {
                    current = current.advance(edge.position);
                } else {
                    edge.pair.node.closed = true;
                }
            }
        }

        // Finishing the root computes its stats from all its closed children; the decrement leaves
        // out the level the root adds itself.
        root.advance(last.position);
        root.depth--;

        if (debug) {
            System.out.println("column or row tree: " + root);
        }

        return root;
    }
}
