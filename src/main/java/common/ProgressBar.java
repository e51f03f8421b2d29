/*
 * Tracks one long device operation in an internal frame and runs a follow-up listener when it
 * ends. go() disables the main window's components and builds a frame holding a Cancel button, a
 * progress bar sized by the job's progressLenght(), and the shared ExceptionMessage output area.
 * It then creates a ProgressTask for the job. incCurrent() advances the bar, and finalAction()
 * re-enables the UI, disposes the frame and passes status to the stored listener. All state is
 * static, so a second go() before finalAction() replaces the first operation's frame, task and
 * listener.
 */
package common;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class ProgressBar {
    public static JInternalFrame frame;
    private static JProgressBar progressBar;
    public static JButton cancelButton;
    public static ProgressTask task;
    static String newline = "\n";

    /**
     * Running total of progress units, reset to 0 by go() and increased by incCurrent.
     */
    private static int current = 0;

    static JPanel prPanel;
    static ActionListener postAction;

    /**
     * go() sets this to "OK", and finalAction passes it to postAction as the action command.
     */
    static String status;

    /**
     * The position is kept between calls and recomputed only when Stm.defaultSize is set; an
     * 800x600 desktop and a 300x200 frame give 250,200.
     */
    static int progressFrameX = 0;
    static int progressFrameY = 0;

    public static void go(final NeedProgress needProgress, ActionListener action) {
        ExceptionMessage.clear = false;
        status = "OK";
        postAction = action;
        StmCross.listenTable = false;
        Stm.components.clear();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (Stm.crossFrame!=null){
                    Stm.setDisabledAll(Stm.deviceCfg.getComponents());
                }
                Stm.setDisabledAll(Stm.splitPane.getComponents());
            }
        });


        // The maximum of 100000 is temporary, since it is replaced with the job's length further
        // down.
        progressBar = new JProgressBar(0, 100000);
        progressBar.setValue(0);
        progressBar.setStringPainted(true);

        prPanel = new JPanel();
        JPanel panel = new JPanel();
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new AnyBoard_cancelButton_actionAdapter(prPanel));
        panel.add(cancelButton);
        panel.add(progressBar);

        prPanel.setLayout(new BorderLayout());
        prPanel.add(panel, BorderLayout.PAGE_START);
        prPanel.add(new JScrollPane(ExceptionMessage.taskOutput), BorderLayout.CENTER);
        prPanel.setBorder(BorderFactory.createEmptyBorder(20,20,20,20));
        JFrame.setDefaultLookAndFeelDecorated(true);
        prPanel.setOpaque(true);
        int lenght = needProgress.progressLenght();

        current = 0;

        progressBar.setMaximum(lenght);
        cancelButton.setText("Cancel");

        // Empties the shared output area so messages from an earlier operation do not carry over.
        ExceptionMessage.taskOutput.replaceRange("",0, ExceptionMessage.taskOutput.getDocument().getLength());

        frame = new JInternalFrame("Progress Bar");
        frame.setContentPane(prPanel);
        frame.setTitle(needProgress.titleName());
        frame.setFrameIcon(null);
        frame.pack();
        if (Stm.defaultSize) {
            progressFrameX = Stm.desktopFrameSize.width/2-frame.getSize().width/2;
            progressFrameY = Stm.desktopFrameSize.height/2-frame.getSize().height/2;
        }
        frame.setLocation(progressFrameX, progressFrameY);
        Stm.desktopPane.add(frame);
        frame.setVisible(true);

        task = new ProgressTask(needProgress);
    }


    public static void incCurrent(int i){
        current += i;
        progressBar.setValue(current);
    }

    public static void finalAction() {
        // Cancel is re-enabled and the bar reset to its minimum only when the task reports done.
        if (task.isDone()) {
            cancelButton.setEnabled(true);
            progressBar.setValue(progressBar.getMinimum());
        }

        try {
            // invokeAndWait blocks until the UI is re-enabled; calling finalAction on the event
            // thread itself makes invokeAndWait throw an Error.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    Stm.setEnabledAll();
                }
            });
        } catch (InvocationTargetException ex) {
            System.out.println(ex);
        } catch (InterruptedException ex) {
            System.out.println(ex);
        }
        frame.removeAll();
        frame.dispose();
        // postAction may be null, as the restart command passes it; the event's source is the
        // progress bar and its command is status.
        if (postAction != null) {
            postAction.actionPerformed(new ActionEvent(progressBar, ActionEvent.ACTION_PERFORMED, status));
        }
    }
}
