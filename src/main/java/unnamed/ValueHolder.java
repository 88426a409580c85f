/*
 * Stores one tagged value. kind and index are fixed at construction, and kind decides which int
 * slots may be used: kind 1 uses clip, 2 distancePrefix, 4 nextNode, and 5 typePrefix.
 */
package unnamed;

import java.io.IOException;

/**
 * Holds one kind of value, selected by kind. Each accessor works only for its kind: setters throw
 * IOException and getters throw IllegalStateException on a mismatch. Kind 3 owns four slots,
 * variable through elseNode.
 */
public final class ValueHolder {

   
    /**
     * Set once at construction and never changed, so a holder cannot switch to another group of
     * slots. Any kind outside 1 to 5 makes every accessor throw.
     */
    public final int kind;

   
    /**
     * Stored unchanged; no method in this class reads it.
     */
    public final int index;

   
    /**
     * Slots start at 0, so a getter of the matching kind returns 0 until its setter runs.
     */
    private int clip;
    private int distancePrefix;
    private int variable;
    private int comparison;
    private int operand;
    private int elseNode;
    private int nextNode;
    private int typePrefix;

   
    public ValueHolder(int kind, int index) {
        this.kind = kind;
        this.index = index;
    }

   
    /**
     * For example, on new ValueHolder(2, 0), setClip(5) throws IOException and clip stays 0.
     */
    public final void setClip(int value) throws IOException {
        if (this.kind != 1) {
            throw new IOException();
        }
        this.clip = value;
    }

   
    /**
     * IllegalStateException is unchecked, so callers of the getters need no throws clause, unlike
     * the checked IOException that the setters declare.
     */
    public final int getClip() throws IllegalStateException {
        if (this.kind != 1) {
            throw new IllegalStateException();
        }
        return clip;
    }

   
    public final void setDistancePrefix(int value) throws IOException {
        if (this.kind != 2) {
            throw new IOException();
        }
        this.distancePrefix = value;
    }

   
    public final int getDistancePrefix() throws IllegalStateException {
        if (this.kind != 2) {
            throw new IllegalStateException();
        }
        return distancePrefix;
    }

   
    /**
     * variable, comparison, operand and elseNode are set independently; setting one leaves the
     * others unchanged.
     */
    public final void setVariable(int value) throws IOException {
        if (this.kind != 3) {
            throw new IOException();
        }
        this.variable = value;
    }

   
    public final int getVariable() throws IllegalStateException {
        if (this.kind != 3) {
            throw new IllegalStateException();
        }
        return variable;
    }

   
    public final void setComparison(int value) throws IOException {
        if (this.kind != 3) {
            throw new IOException();
        }
        this.comparison = value;
    }

   
    public final int getComparison() throws IllegalStateException {
        if (this.kind != 3) {
            throw new IllegalStateException();
        }
        return comparison;
    }

   
    public final void setOperand(int value) throws IOException {
        if (this.kind != 3) {
            throw new IOException();
        }
        this.operand = value;
    }

   
    public final int getOperand() throws IllegalStateException {
        if (this.kind != 3) {
            throw new IllegalStateException();
        }
        return operand;
    }

   
    public final void setElseNode(int value) throws IOException {
        if (this.kind != 3) {
            throw new IOException();
        }
        this.elseNode = value;
    }

   
    public final int getElseNode() throws IllegalStateException {
        if (this.kind != 3) {
            throw new IllegalStateException();
        }
        return elseNode;
    }

   
    /**
     * nextNode belongs to kind 4 only, so a kind 3 holder throws here even though it has an
     * elseNode.
     */
    public final void setNextNode(int value) throws IOException {
        if (this.kind != 4) {
            throw new IOException();
        }
        this.nextNode = value;
    }

   
    public final int getNextNode() throws IllegalStateException {
        if (this.kind != 4) {
            throw new IllegalStateException();
        }
        return nextNode;
    }

   
    public final void setTypePrefix(int value) throws IOException {
        if (this.kind != 5) {
            throw new IOException();
        }
        this.typePrefix = value;
    }

   
    public final int getTypePrefix() throws IllegalStateException {
        if (this.kind != 5) {
            throw new IllegalStateException();
        }
        return typePrefix;
    }
}
