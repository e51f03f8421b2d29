/*
 * Builds a vertical panel of centered labels and buttons showing the application name and version,
 * a web address, a support mail address and a device-info button. The web and mail buttons start
 * disabled. The constructor enables each one only when Stm.desktop is non-null and supports
 * browsing or mailing, and their listeners call that same desktop object. start(), from
 * ConfigurationStart, enables the device button according to Upload.muxId each time it runs. The
 * device listener reads identification fields from Stm.cfgMem and shows them in a message dialog.
 */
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

public class About extends JPanel implements ConfigurationStart {

    JButton urlButton;
    JButton mailButton;
    JButton deviceButton;
    /**
     * Static and reassigned by every new About, so it holds the loader of the most recently built
     * instance.
     */
    static ClassLoader cl;

    public About() {
        cl = this.getClass().getClassLoader();
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.add( Box.createVerticalStrut(3));
        JLabel companyLabel = new JLabel("Northwind Labs",
                                Stm.muxImage.loadResources("resources/res2.r"), SwingConstants.CENTER);
        companyLabel.setFont(new Font(null, Font.BOLD, 18));
        companyLabel.setAlignmentX(CENTER_ALIGNMENT);
        this.add(companyLabel);
        this.add( Box.createVerticalStrut(20));
        JLabel versionLabel = new JLabel("EcoSTM1 ver. " + Stm.versionToString(Stm.version),
                                Stm.muxImage.loadResources("resources/res1.r"), SwingConstants.CENTER);
        versionLabel.setFont(new Font(null, Font.PLAIN, 14));
        versionLabel.setAlignmentX(CENTER_ALIGNMENT);
        this.add(versionLabel);
        this.add(Box.createVerticalStrut( 3));
        JLabel yearsLabel = new JLabel("2010 - 2014");
        yearsLabel.setFont(new Font(null, Font.PLAIN, 12));
        yearsLabel.setAlignmentX(CENTER_ALIGNMENT);
        this.add(Box.createVerticalStrut( 3));
        this.add(yearsLabel);
        this.urlButton = new JButton("www.northwind.example");
        urlButton.addActionListener(new About_URL_actionAdapter());
        urlButton.setMargin(new Insets(1, 1, 1, 1));
        urlButton.setFont(new Font(null, Font.PLAIN, 12));
        urlButton.setAlignmentX(CENTER_ALIGNMENT);
        this.add(Box.createVerticalStrut(10));
        // Stays disabled unless the check at the end of the constructor finds BROWSE support, so
        // this listener's call on Stm.desktop only runs when the desktop exists.
        urlButton.setEnabled(false);
        this.add(urlButton);
        this.mailButton = new JButton("support@northwind.example");
        mailButton.addActionListener(new About_Mail_actionAdapter());
        mailButton.setMargin(new Insets(1, 1, 1, 1));
        mailButton.setFont(new Font(null, Font.PLAIN, 12));
        mailButton.setAlignmentX(CENTER_ALIGNMENT);
        this.add(Box.createVerticalStrut(5));
        mailButton.setEnabled(false);
        this.add(mailButton);
        this.deviceButton = new JButton("Device Info");
        deviceButton.addActionListener(new About_Device_actionAdapter());
        deviceButton.setMargin(new Insets(1, 1, 1, 1));
        deviceButton.setFont(new Font(null, Font.PLAIN, 12));
        deviceButton.setAlignmentX(CENTER_ALIGNMENT);
        this.add(Box.createVerticalStrut(5));
        this.add(deviceButton);
        // A null Stm.desktop leaves both the web and mail buttons disabled; the null check must
        // come before isSupported.
        if (null != Stm.desktop) {
            if (Stm.desktop.isSupported(Desktop.Action.BROWSE)) {
                urlButton.setEnabled(true);
            }
            if (Stm.desktop.isSupported(Desktop.Action.MAIL)) {
                mailButton.setEnabled(true);
            }
        }

    }

    public void start() {
        // A muxId of 0 disables the device button and any other value enables it, so its state
        // follows the latest upload each time the panel starts.
        if (Upload.muxId == 0) {
            deviceButton.setEnabled(false);
        } else {
            deviceButton.setEnabled(true);
        }

    }

    /**
     * Opens the fixed web address in the system browser.
     */
    class About_URL_actionAdapter implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            URI uri = null;
            try {
                uri = new java.net.URI("http://www.northwind.example");
                // Errors from building the URI or launching the browser are only printed to the
                // console; the user sees nothing.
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
                // mailTo is a fixed non-empty literal, so the addressed branch is taken; the else
                // branch would open an empty compose window.
                if (mailTo.length() > 0) {
                    // The three-argument URI constructor quotes characters that are illegal in the
                    // scheme-specific part; the fragment is null.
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
            // The dialog text is built line by line. The unit ID comes from Stm.getMuxId(0) and is
            // upper-cased. The saved-with version is rebuilt little-endian from bytes 3908 (low)
            // and 3909 (high), so 0x05 and 0x01 give 5 + 256 * 1 = 261 for versionToString.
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
