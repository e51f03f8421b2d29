package common;

import java.awt.Desktop;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Panel showing the program name and version, two contact buttons and a device info button;
 * start() refreshes it each time a configuration is shown.
 */
public class About extends JPanel implements ConfigurationStart {

    JButton lb4;
    JButton lb5;
    JButton lb6;
    static ClassLoader cl;

    public About() {
        // Static, so it holds the class loader of the most recently built About panel.
        cl = this.getClass().getClassLoader();
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.add( Box.createVerticalStrut(3));
        JLabel lb1 = new JLabel("Northwind Labs",
                                Stm.muxImage.loadResources("resources/res2.r"), SwingConstants.CENTER);
        lb1.setFont(new Font(null, Font.BOLD, 18));
        lb1.setAlignmentX(0.5f);
        this.add(lb1);
        this.add( Box.createVerticalStrut(20));
        JLabel lb2 = new JLabel("EcoSTM1 ver. " + Stm.versionToString(Stm.version),
                                Stm.muxImage.loadResources("resources/res1.r"), SwingConstants.CENTER);
        lb2.setFont(new Font(null, Font.PLAIN, 14));
        lb2.setAlignmentX(0.5f);
        this.add(lb2);
        this.add(Box.createVerticalStrut( 3));
        JLabel lb3 = new JLabel("2010 - 2014");
        lb3.setFont(new Font(null, Font.PLAIN, 12));
        lb3.setAlignmentX(0.5f);
        this.add(Box.createVerticalStrut( 3));
        this.add(lb3);
        this.lb4 = new JButton("www.northwind.example");
        lb4.addActionListener(new About_URL_actionAdapter());
        lb4.setMargin(new Insets(1, 1, 1, 1));
        lb4.setFont(new Font(null, Font.PLAIN, 12));
        lb4.setAlignmentX(0.5f);
        this.add(Box.createVerticalStrut(10));
        // The link buttons start disabled and are only enabled below when the desktop supports the
        // matching action.
        lb4.setEnabled(false);
        this.add(lb4);
        this.lb5 = new JButton("support@northwind.example");
        lb5.addActionListener(new About_Mail_actionAdapter());
        lb5.setMargin(new Insets(1, 1, 1, 1));
        lb5.setFont(new Font(null, Font.PLAIN, 12));
        lb5.setAlignmentX(0.5f);
        this.add(Box.createVerticalStrut(5));
        lb5.setEnabled(false);
        this.add(lb5);
        this.lb6 = new JButton("Device Info");
        lb6.addActionListener(new About_Device_actionAdapter());
        lb6.setMargin(new Insets(1, 1, 1, 1));
        lb6.setFont(new Font(null, Font.PLAIN, 12));
        lb6.setAlignmentX(0.5f);
        this.add(Box.createVerticalStrut(5));
        this.add(lb6);
        // Stm.desktop may be null; then both link buttons stay disabled, so their handlers never
        // run without a desktop.
        if (null != Stm.desktop) {
            if (Stm.desktop.isSupported(Desktop.Action.BROWSE)) {
                lb4.setEnabled(true);
            }
            if (Stm.desktop.isSupported(Desktop.Action.MAIL)) {
                lb5.setEnabled(true);
            }
        }

    }

    /**
     * Device info reads configuration memory, so it is offered only once Upload.muxId is nonzero.
     */
    public void start() {
        if (Upload.muxId == 0) {
            lb6.setEnabled(false);
        } else {
            lb6.setEnabled(true);
        }

    }

    /**
     * Opens the same address the button shows; failures are only printed, so the user sees nothing
     * happen.
     */
    class About_URL_actionAdapter implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            URI uri = null;
            try {
                uri = new java.net.URI("http://www.northwind.example");
                Stm.desktop.browse(uri);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } catch (URISyntaxException use) {
                use.printStackTrace();
            }
        }
    }

    class About_Mail_actionAdapter implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            String mailTo = "support@northwind.example";
            URI uriMailTo = null;
            try {
                if (mailTo.length() > 0) {
                    // The three-argument URI constructor (scheme, scheme-specific part, fragment)
                    // quotes any illegal characters in the address.
                    uriMailTo = new URI("mailto", mailTo, null);
                    Stm.desktop.mail(uriMailTo);
                } else {
                    Stm.desktop.mail();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } catch (URISyntaxException use) {
                use.printStackTrace();
            }
        }
    }

    class About_Device_actionAdapter implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            // The software version is two bytes, low byte 3908 and high byte 3909; values 5 and 1
            // give 5 + 256 * 1 = 261.
            String st = Stm.getMuxId((short) 0);
            //open a message box with device info
            JOptionPane.showMessageDialog(new JFrame(),
                                          "Device type: " + Stm.getStringFromCfg(3913) + "\r\n" +
                                          "Type ID: " + Integer.toString(Stm.cfgMem[3906]) + "." +
                                          Integer.toString(Stm.cfgMem[3907]) + "\r\n" +
                                          "Unit ID: " + st.toUpperCase() + "\r\n" +
                                          "Firmware date: " + Stm.getStringFromCfg(4028) + "\r\n" +
                                          "Number of streams: " + Integer.toString(Stm.cfgMem[3912]) + "\r\n" +
                                          "Configuration created with SW ver. " +
                                          Stm.versionToString((Stm.B2I(Stm.cfgMem[3908])) + 256 * (Stm.B2I(Stm.cfgMem[3909]))));
        }
    }
}
