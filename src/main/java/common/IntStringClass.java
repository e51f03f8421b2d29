package common;

/**
 * A list entry: a number kept behind the text that is shown.
 */
public class IntStringClass {
    int data;
    String text;

    public IntStringClass(int data, String text) {
        this.data = data;
        this.text = text;
    }

    public int getData() {
        return data;
    }

    public String toString() {
        return text;
    }
}
