/*
 * Shows the connection settings in fields filled from HttpIF's and Stm's static values at
 * construction, so each new panel starts from the values in use. The panel changes nothing until
 * Set, which copies every field back into those statics for the next exchange to use. LocalSession
 * builds one instance for its Http link, and the getters only return the shared statics.
 */
package common;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Connection settings: the HTTP server in front of the multiplexer, the multiplexer behind it,
 * the station to work with and where configuration and description files live.
 */
public class HttpIF extends JPanel {
  static String hostName = "http://localhost";
  static int socketDstPort = 8090;

  JTextField hostText = new JTextField(hostName, 14);
  JTextField portText = new JTextField(Integer.toString(socketDstPort), 5);
  JTextField dirText = new JTextField(Stm.httpDir, 10);
  JTextField muxText = new JTextField(Stm.iprmt, 10);
  JTextField muxPortText = new JTextField(Stm.portrmt, 5);
  JTextField stationText = new JTextField(Integer.toString(Stm.calledStationNum), 4);
  JTextField hdlcText = new JTextField(Integer.toString(Stm.txrxHDLC), 3);
  JCheckBox httpFiles = new JCheckBox("Configuration and description files over HTTP", Stm.http);
  JButton setButton = new JButton("Set");
  private JPanel ifPane = new JPanel();

  public HttpIF() {
    setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
    ifPane.setLayout(new BoxLayout(ifPane, BoxLayout.Y_AXIS));
    // Each row is a label and field pair, with an optional second pair.
    ifPane.add(row("Server", hostText, "Port", portText));
    ifPane.add(row("Directory", dirText, null, null));
    ifPane.add(row("Multiplexer", muxText, "Port", muxPortText));
    ifPane.add(row("Station (0 = local)", stationText, "HDLC port", hdlcText));
    ifPane.add(httpFiles);
    ifPane.add(Box.createVerticalStrut(10));
    setButton.addActionListener(new HttpIF_setButton_actionAdapter());
    ifPane.add(setButton);
    add(ifPane);
  }

  private JPanel row(String l1, JTextField t1, String l2, JTextField t2) {
    JPanel pane = new JPanel(new FlowLayout(FlowLayout.CENTER));
    pane.add(new JLabel(l1));
    pane.add(t1);
    // A null second label gives a one-field row, as for Directory.
    if (l2 != null) {
      pane.add(new JLabel(l2));
      pane.add(t2);
    }
    return pane;
  }

  public String getHostName() {
    return hostName;
  }

  public int getSocketDstPort() {
    return socketDstPort;
  }

//-----------------------------------------------------------------------+
  class HttpIF_setButton_actionAdapter implements ActionListener {

    public void actionPerformed(ActionEvent e) {
      // The three numbers are parsed in order inside one try, so a bad value stops the ones after
      // it. For example, port "80x" leaves socketDstPort, station and HDLC port unchanged, while a
      // bad HDLC value still keeps the new port and station.
      try {
        socketDstPort = Integer.parseInt(portText.getText().trim());
        Stm.calledStationNum = Integer.parseInt(stationText.getText().trim());
        // SendCommand passes txrxHDLC - 1 for a remote station, so the number typed here counts
        // from 1.
        Stm.txrxHDLC = Integer.parseInt(hdlcText.getText().trim());
      } catch (NumberFormatException ex) {
        System.out.println(ex);
      }
      // The text settings are stored even when a number failed to parse.
      hostName = hostText.getText().trim();
      Stm.httpDir = dirText.getText().trim();
      Stm.iprmt = muxText.getText().trim();
      Stm.portrmt = muxPortText.getText().trim();
      Stm.http = httpFiles.isSelected();
    }
  }
}
