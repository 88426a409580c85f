package unnamed;

import java.io.IOException;

/**
 * Holds one kind of value, selected by kind. Each accessor works only for its kind: setters throw
 * IOException and getters throw IllegalStateException on a mismatch. Kind 3 owns four slots, three
 * through six.
 */
public final class ValueHolder {

   
    public final int kind;

   
    public final int index;

   
    private int valueOne;
    private int valueTwo;
    private int valueThree;
    private int valueFour;
    private int valueFive;
    private int valueSix;
    private int valueSeven;
    private int valueEight;

   
    public ValueHolder(int kind, int index) {
        this.kind = kind;
        this.index = index;
    }

   
    public final void setValueOne(int value) throws IOException {
        if (this.kind != 1) {
            throw new IOException();
        }
        this.valueOne = value;
    }

   
    public final int getValueOne() throws IllegalStateException {
        if (this.kind != 1) {
            throw new IllegalStateException();
        }
        return valueOne;
    }

   
    public final void setValueTwo(int value) throws IOException {
        if (this.kind != 2) {
            throw new IOException();
        }
        this.valueTwo = value;
    }

   
    public final int getValueTwo() throws IllegalStateException {
        if (this.kind != 2) {
            throw new IllegalStateException();
        }
        return valueTwo;
    }

   
    public final void setValueThree(int value) throws IOException {
        if (this.kind != 3) {
            throw new IOException();
        }
        this.valueThree = value;
    }

   
    public final int getValueThree() throws IllegalStateException {
        if (this.kind != 3) {
            throw new IllegalStateException();
        }
        return valueThree;
    }

   
    public final void setValueFour(int value) throws IOException {
        if (this.kind != 3) {
            throw new IOException();
        }
        this.valueFour = value;
    }

   
    public final int getValueFour() throws IllegalStateException {
        if (this.kind != 3) {
            throw new IllegalStateException();
        }
        return valueFour;
    }

   
    public final void setValueFive(int value) throws IOException {
        if (this.kind != 3) {
            throw new IOException();
        }
        this.valueFive = value;
    }

   
    public final int getValueFive() throws IllegalStateException {
        if (this.kind != 3) {
            throw new IllegalStateException();
        }
        return valueFive;
    }

   
    public final void setValueSix(int value) throws IOException {
        if (this.kind != 3) {
            throw new IOException();
        }
        this.valueSix = value;
    }

   
    public final int getValueSix() throws IllegalStateException {
        if (this.kind != 3) {
            throw new IllegalStateException();
        }
        return valueSix;
    }

   
    public final void setValueSeven(int value) throws IOException {
        if (this.kind != 4) {
            throw new IOException();
        }
        this.valueSeven = value;
    }

   
    public final int getValueSeven() throws IllegalStateException {
        if (this.kind != 4) {
            throw new IllegalStateException();
        }
        return valueSeven;
    }

   
    public final void setValueEight(int value) throws IOException {
        if (this.kind != 5) {
            throw new IOException();
        }
        this.valueEight = value;
    }

   
    public final int getValueEight() throws IllegalStateException {
        if (this.kind != 5) {
            throw new IllegalStateException();
        }
        return valueEight;
    }
}
