package common;

import javax.swing.SwingUtilities;

/**
 * Runs a NeedProgress task on its own thread. A task that ended with an error keeps the progress
 * frame open with its message until the user closes it; then ProgressBar.finalAction runs with a
 * status other than "OK". Cancel ends the task at its next check.
 */
public class ProgressTask implements Runnable {
    NeedProgress needProgress;
    private volatile boolean done = false;

    public ProgressTask(NeedProgress _needProgress) {
        needProgress = _needProgress;
        ExceptionMessage.canceled = false;
        ExceptionMessage.endlessDone = false;
        new Thread(this, needProgress.titleName()).start();
    }

    public boolean isDone() {
        return done;
    }

    public static void stop() {
        ExceptionMessage.canceled = true;
    }

    public void run() {
        try {
            needProgress.start();
        } catch (RuntimeException ex) {
            ExceptionMessage.endlessDone = true;
            ExceptionMessage.msg(ex.toString());
        }
        if (ExceptionMessage.endlessDone) {
            ProgressBar.status = "Error";
            done = true;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ProgressBar.cancelButton.setText("Close");
                }
            });
            while (!ExceptionMessage.canceled) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    break;
                }
            }
        } else if (ExceptionMessage.canceled) {
            ProgressBar.status = "Canceled";
        }
        ProgressBar.finalAction();
    }
}
