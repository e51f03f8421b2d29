/*
 * Builds a Swing panel in an internal frame that takes the old admin password and three new
 * passwords, then runs a two-step exchange through ProgressBar.go. Pressing OK stores the
 * converted old password in Stm.password and starts an Upload with AfterAdminAdapter as its
 * listener. That listener compares the password with the admin value held at cfgMem 0xFB4–0xFB5.
 * On a match, or when Stm.ignorePass is set, it writes the three new passwords little-endian into
 * 0xFB4–0xFB9 and starts a Download. Cancel and the end of AfterAdminAdapter both tear the frame
 * down with ClearCfg.removeComp, so each panel serves one attempt.
 */
package common;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class ChangePasswords extends JPanel implements ActionListener
{

	/**
	 * Action commands for the two buttons; actionPerformed tests for OK with equals, and treats
	 * any other command as Cancel.
	 */
	private static String OK = "ok";
	private static String CANCEL = "cancel";

	/**
	 * Set to null once the frame is disposed, so the panel must not handle another event after
	 * teardown.
	 */
	private JInternalFrame controllingFrame; //needed for dialogs

	private JPasswordField oldAdminField;

	/**
	 * These are plain text fields, so the new passwords are read with getText and trimmed, unlike
	 * the old password, which comes from getPassword.
	 */
	private JTextField newAdminField, readWriteField, readField;

	public ChangePasswords(JInternalFrame frame)
	{
		controllingFrame = frame;
		JPanel textPane = new JPanel();
		textPane.setLayout(new BoxLayout(textPane, BoxLayout.Y_AXIS));
		
		oldAdminField = new JPasswordField(10);
		JLabel labelOld = new JLabel("Enter old admin password: ");
		labelOld.setLabelFor(oldAdminField);
		JPanel oldPane = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		oldPane.add(labelOld);
		oldPane.add(oldAdminField);
		textPane.add(Box.createVerticalStrut(1));
		textPane.add(oldPane);

		newAdminField = new JTextField(10);
		JLabel labelNew = new JLabel("Enter new admin password: ");
		labelNew.setLabelFor(newAdminField);
		JPanel newPane = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		newPane.add(labelNew);
		newPane.add(newAdminField);
		textPane.add(Box.createVerticalStrut(1));
		textPane.add(newPane);

		readWriteField = new JTextField(10);
		JLabel labelRW = new JLabel("Enter full access password: ");
		labelRW.setLabelFor(readWriteField);
		JPanel RWPane = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		RWPane.add(labelRW);
		RWPane.add(readWriteField);
		// The taller 16-pixel strut separates the two admin rows from the two access-level rows.
		textPane.add(Box.createVerticalStrut(16));
		textPane.add(RWPane);

		readField = new JTextField(10);
		JLabel labelR = new JLabel("Enter monitoring access password: ");
		labelR.setLabelFor(readField);
		JPanel RPane = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		RPane.add(labelR);
		RPane.add(readField);
		textPane.add(Box.createVerticalStrut(1));
		textPane.add(RPane);

		JComponent buttonPane = createButtonPanel();

		add(textPane);
		add(buttonPane);
	}

	protected JComponent createButtonPanel()
	{
		JPanel p = new JPanel(new GridLayout(0, 1));
		JButton okButton = new JButton("OK");
		JButton cancelButton = new JButton("Cancel");

		okButton.setActionCommand(OK);
		cancelButton.setActionCommand(CANCEL);

		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		p.add(okButton);
		p.add(cancelButton);

		return p;
	}

	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();

		if (OK.equals(cmd)) // Process the data.
		{
			// Selects station 0 and puts the old admin password into Stm.password, which later
			// logins send to the device.
			Stm.calledStationNum = 0;
			Stm.password = Stm.passConvert(oldAdminField.getPassword()); // first always from local device
			// AfterAdminAdapter reads the stored admin password from cfgMem 0xFB4–0xFB5, so that
			// area must be current when it runs.
			ProgressBar.go(new Upload(0xF80, 1, 128), new AfterAdminAdapter());
		}
		else
		// user pressed "Cancel"
		{
			// Empties nested containers depth-first, clears this panel and then the frame, and
			// drops the frame reference after dispose.
			ClearCfg.removeComp(this.getComponents());
			this.removeAll();
			ClearCfg.removeComp(controllingFrame.getComponents());
			controllingFrame.removeAll();
			controllingFrame.dispose(); 
			controllingFrame = null;
		}
	}       

	/**
	 * Create the GUI and show it. For thread safety, this method should be
	 * invoked from the event dispatch thread.
	 */
	public static void createAndShowGUI()
	{		
		//Create and set up the window.
		JInternalFrame frame = new JInternalFrame("Enter Passwords");
		//Create and set up the content pane.
		ChangePasswords newContentPane = new ChangePasswords(frame);
		newContentPane.setOpaque(true); //content panes must be opaque
		frame.setContentPane(newContentPane);
		frame.setFrameIcon(null);

		//Display the window.
		frame.pack();
		// Centers the packed frame on the desktop: a 1000-pixel-wide desktop and a 300-pixel frame
		// give x = 500 - 150 = 350.
		frame.setLocation(Stm.desktopFrameSize.width/2 - frame.getSize().width/2, Stm.desktopFrameSize.height/2 - frame.getSize().height/2 );
		Stm.desktopPane.add(frame);
		frame.setVisible(true);
	}

	class AfterAdminAdapter implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			// Any command other than OK skips the check and the write, but the teardown below
			// still runs.
			if (e.getActionCommand() == "OK")
			{
				// Rebuilds the stored admin password low byte first: bytes 0x34 at 0xFB4 and 0x12
				// at 0xFB5 give 0x1234, which must equal Stm.password unless ignorePass is set.
				if (Stm.password == (Stm.B2I(Stm.cfgMem[0xFB4])+(Stm.B2I(Stm.cfgMem[0xFB5])<<8)) || Stm.ignorePass == true)     //compare pass
				{
					// Each new password is split little-endian, so a converted 0x1234 stores 0x34
					// and then 0x12. Fields are written whether or not they were filled in.
					int tmp = Stm.passConvert(newAdminField.getText().trim().toCharArray());
					Stm.cfgMem[0xFB4] = (byte)(tmp & 0xFF);
					Stm.cfgMem[0xFB5] = (byte)((tmp >> 8) & 0xFF);
					tmp = Stm.passConvert(readWriteField.getText().trim().toCharArray());
					Stm.cfgMem[0xFB6] = (byte)(tmp & 0xFF);
					Stm.cfgMem[0xFB7] = (byte)((tmp >> 8) & 0xFF);
					tmp = Stm.passConvert(readField.getText().trim().toCharArray());
					Stm.cfgMem[0xFB8] = (byte)(tmp & 0xFF);
					Stm.cfgMem[0xFB9] = (byte)((tmp >> 8) & 0xFF);
					// The arguments 0xFB4 and 6 match the six bytes just written: admin, full
					// access and monitoring, in that order.
					ProgressBar.go(new Download(0xFB4, 1, 6), null);
				}
				else
				{
					// On a mismatch nothing in cfgMem changes, and the frame still closes below.
					JOptionPane.showMessageDialog(controllingFrame, "Wrong admin password");
				}
			}
			ClearCfg.removeComp(getComponents());
			removeAll();
			ClearCfg.removeComp(controllingFrame.getComponents());
			controllingFrame.removeAll();
			controllingFrame.dispose(); 
			controllingFrame = null;
		}
	}
}
