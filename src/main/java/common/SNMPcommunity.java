package common;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Content pane for the SNMP write community of the device. The community is kept as text ended
 * by a zero byte at cfgMem 0xFD0..0xFEF (4048..4079, at most 31 characters), a place of the
 * 0xF80 block nothing else uses. OK stores it there and sends just those bytes; the frame closes
 * on OK and on Cancel.
 */
public class SNMPcommunity extends JPanel implements ActionListener
{

	private static String OK = "ok";
	private static String CANCEL = "cancel";

	private JInternalFrame controllingFrame; //needed for dialogs

	private JTextField communityField;

	public SNMPcommunity(JInternalFrame frame)
	{
		controllingFrame = frame;

		// Shows the community of the last receive.
		communityField = new JTextField(Stm.getStringFromCfg(0xFD0), 16);
		JLabel label = new JLabel("Enter SNMP write community: ");
		label.setLabelFor(communityField);
		JPanel textPane = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		textPane.add(label);
		textPane.add(communityField);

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
		if (OK.equals(e.getActionCommand()))
		{
			// Longer text is cut to 31 characters; the rest of the 32 bytes is zero.
			byte[] text = communityField.getText().trim().getBytes();
			for (int i = 0; i < 32; i++)
				Stm.cfgMem[0xFD0 + i] = i < text.length && i < 31 ? text[i] : 0;
			ProgressBar.go(new Download(0xFD0, 1, 32), null);
		}
		// The frame is closed on OK and on Cancel alike.
		ClearCfg.removeComp(this.getComponents());
		this.removeAll();
		ClearCfg.removeComp(controllingFrame.getComponents());
		controllingFrame.removeAll();
		controllingFrame.dispose();
		controllingFrame = null;
	}

	/**
	 * Create the GUI and show it. For thread safety, this method should be
	 * invoked from the event dispatch thread.
	 */
	public static void createAndShowGUI()
	{
		//Create and set up the window.
		JInternalFrame frame = new JInternalFrame("SNMP write community");
		//Create and set up the content pane.
		SNMPcommunity newContentPane = new SNMPcommunity(frame);
		newContentPane.setOpaque(true); //content panes must be opaque
		frame.setContentPane(newContentPane);
		frame.setFrameIcon(null);

		//Display the window.
		frame.pack();
		frame.setLocation(Stm.desktopFrameSize.width/2 - frame.getSize().width/2, Stm.desktopFrameSize.height/2 - frame.getSize().height/2 );
		Stm.desktopPane.add(frame);
		frame.setVisible(true);
	}
}
