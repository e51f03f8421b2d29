package common;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;

/**
 * Test helper and base of the tests: the Control Panel window, shown once per test run, the
 * stand-in a test starts (stopped after it), and the ways a user finds the window's parts and
 * waits on it (a transfer's end, a message box).
 */
class Ui {
    static boolean shown = false;
    StandIn standIn;

    @BeforeAll
    static void show() throws Exception {
        if (shown) return;
        Stm.settingsFile = File.createTempFile("settings", ".properties").getPath();
        new File(Stm.settingsFile).delete();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Stm.createAndShowGUI();
            }
        });
        shown = true;
    }

    @AfterEach
    void stopStandIn() throws Exception {
        if (standIn != null) standIn.stop();
        standIn = null;
    }

    /** Starts a stand-in of the options and receives its configuration with the password. */
    void startAndReceive(String password, String... args) throws Exception {
        standIn = StandIn.start(args);
        String[] r = receive(password);
        assertSame("OK", r[0], r[1]);
    }

    /** Runs the work queued on the event thread so far. */
    static void flush() throws Exception {
        for (int i = 0; i < 3; i++) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
            Thread.sleep(50);
        }
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * Starts a transfer as a button does and waits for its post-action; a task that ends in an
     * error is closed as the user would. Returns {status, last message}.
     */
    static String[] run(final NeedProgress task, final ActionListener after) throws Exception {
        final CountDownLatch latch = new CountDownLatch(1);
        final String[] result = new String[2];
        onEdt(new Runnable() {
            public void run() {
                ProgressBar.go(task, new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        result[0] = e.getActionCommand();
                        if (after != null) after.actionPerformed(e);
                        latch.countDown();
                    }
                });
            }
        });
        for (int i = 0; i < 1200 && latch.getCount() > 0; i++) {
            if (ProgressBar.task != null && ProgressBar.task.isDone() && result[1] == null) {
                result[1] = ExceptionMessage.taskOutput.getText();
                ProgressTask.stop();
            }
            latch.await(100, TimeUnit.MILLISECONDS);
        }
        if (result[1] == null) result[1] = ExceptionMessage.taskOutput.getText();
        flush();
        return result;
    }

    /** A receive of the whole configuration, as the "Receive configuration" button starts it. */
    static String[] receive(String password) throws Exception {
        Stm.password = Stm.passConvert(password.toCharArray());
        ClearCfg.run();
        return run(new Upload(0, 32, 128), ((BackupCfg) Stm.panels[1]).new AfterUploadAdapter(0));
    }

    /** Waits for a message box, returns its text and closes it. */
    static String closeDialog() throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    JOptionPane p = find((JDialog) w, JOptionPane.class);
                    final Window d = w;
                    String text = p == null ? ((JDialog) w).getTitle() : String.valueOf(p.getMessage());
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            d.dispose();
                        }
                    });
                    flush();
                    return text;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** Clicks a button that starts a transfer and waits for its end; the error shown, or null. */
    static String transfer(JButton b) throws Exception {
        onEdt(b::doClick);
        String error = null;
        for (int i = 0; i < 300 && ProgressBar.frame.isShowing(); i++) {
            if (ProgressBar.task.isDone() && error == null) {
                error = ExceptionMessage.taskOutput.getText();
                ProgressTask.stop();
            }
            Thread.sleep(100);
        }
        flush();
        return error;
    }

    static List<Component> all(Container c, List<Component> l) {
        for (Component x : c.getComponents()) {
            l.add(x);
            if (x instanceof Container) all((Container) x, l);
        }
        return l;
    }

    /** The first component of the type below c, or null. */
    static <T> T find(Container c, Class<T> type) {
        for (Component x : all(c, new ArrayList<Component>()))
            if (type.isInstance(x)) return type.cast(x);
        return null;
    }

    static JButton button(Container c, String text) {
        for (Component x : all(c, new ArrayList<Component>()))
            if (x instanceof JButton && text.equals(((JButton) x).getText())) return (JButton) x;
        return null;
    }

    static JInternalFrame frame(String title) {
        for (JInternalFrame f : Stm.desktopPane.getAllFrames())
            if (f.isShowing() && f.getTitle().equals(title)) return f;
        return null;
    }
}
