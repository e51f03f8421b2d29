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
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Content pane for entering the password of the session. OK takes the typed password and checks
 * it with a session handshake, so the title shows the access it gives; the frame closes on OK and
 * on Cancel.
 */
public class EnterPassword extends JPanel implements ActionListener
{

	private static String OK = "ok";
	private static String CANCEL = "cancel";

	private JInternalFrame controllingFrame; //needed for dialogs

	protected JTextField field;

	public EnterPassword(JInternalFrame frame)
	{
		this(frame, "Enter password: ", new JPasswordField(10));
	}

	/**
	 * A one-field dialog: the label, the field and the OK and Cancel buttons.
	 */
	protected EnterPassword(JInternalFrame frame, String labelText, JTextField _field)
	{
		controllingFrame = frame;

		field = _field;
		JLabel label = new JLabel(labelText);
		label.setLabelFor(field);
		JPanel textPane = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		textPane.add(label);
		textPane.add(field);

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
		if (OK.equals(e.getActionCommand())) ok();
		// The frame is closed on OK and on Cancel alike.
		ClearCfg.removeComp(this.getComponents());
		this.removeAll();
		ClearCfg.removeComp(controllingFrame.getComponents());
		controllingFrame.removeAll();
		controllingFrame.dispose();
		controllingFrame = null;
	}

	protected void ok()
	{
		// An empty field gives 0, which the device takes as monitoring access only.
		Stm.password = Stm.passConvert(((JPasswordField) field).getPassword());
		// The handshake alone gives the write access and titles the window through
		// AccessAdapter; no configuration is read or written.
		ProgressBar.go(new SendCommand(new String[0], true, false, false), null);
	}

	/**
	 * Create the GUI and show it. For thread safety, this method should be
	 * invoked from the event dispatch thread.
	 */
	public static void createAndShowGUI()
	{
		//Create and set up the window.
		JInternalFrame frame = new JInternalFrame("Enter Password");
		//Create and set up the content pane.
		showInFrame(frame, new EnterPassword(frame));
	}

	static void showInFrame(JInternalFrame frame, EnterPassword newContentPane)
	{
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
