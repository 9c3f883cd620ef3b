/*
 * Represents one boundary of a rectangle's span on the swept axis. index is the rectangle's place
 * in the input array, pair links its start and end, and node is the TreeNode its start opened.
 * toString reads pair, so pair must be set first.
 */
package com.galdalix.stingray.styledtext.internal;

class Edge {
    static final int KIND_START = 0;
    static final int KIND_END = 1;

    int index;
    int position;
    int kind;
    public Edge pair;
    public TreeNode node;
    final ColumnTreeBuilder owner;

    public Edge(ColumnTreeBuilder owner, int index, int position, int kind) {
        this.owner = owner;
        this.index = index;
        this.position = position;
        this.kind = kind;
    }

    public boolean isEnd() {
        return kind == KIND_END;
    }

    public boolean isStart() {
        return kind == KIND_START;
    }

    public String toString() {
        return position + "-" + pair.position;
    }
}
