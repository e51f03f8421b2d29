/*
 * Abstract Swing panel for a device view, holding 63-entry per-item arrays, a "Send Cfg." button
 * and its colour; each subclass supplies the apply action and loading of its configuration.
 */
package common;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JPanel;

//=======================================================================+
public abstract class Device extends JPanel {
//-----------------------------------------------------------------------+
static char padChar = " ".charAt(0);
int[]     IF = new int[63];
int[]     ts = new int[63];
int[]     iFsel = new int[63];
String[]    tiTX = new String[63];
String[]    tiERX = new String[63];
JButton send = new JButton("Send Cfg.");
Color sendColor;

public abstract void applyButton_actionPerformed();
public abstract void loadCfg();
}
