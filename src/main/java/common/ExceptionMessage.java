package common;

import javax.swing.JTextArea;

/**
 * The message line of the progress dialog and the flags a running task reads: canceled by the
 * user, and endlessDone when the task ended with an error the user must see.
 */
public class ExceptionMessage {
    static JTextArea taskOutput = new JTextArea(3, 40);
    static boolean canceled = false;
    static boolean endlessDone = false;
    static boolean clear = true;

    static {
        taskOutput.setEditable(false);
    }

    public static void msg(String st) {
        taskOutput.setText(st);
        clear = false;
    }

    public static void clearmsg() {
        if (!clear) {
            taskOutput.setText("");
            clear = true;
        }
    }
}
