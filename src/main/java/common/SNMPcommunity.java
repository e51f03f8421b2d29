package common;

import javax.swing.JInternalFrame;
import javax.swing.JTextField;

/**
 * Content pane for the SNMP write community of the device. The community is kept as text ended
 * by a zero byte at cfgMem 0xFD0..0xFEF (4048..4079, at most 31 characters), a place of the
 * 0xF80 block nothing else uses. OK stores it there and sends just those bytes; the frame closes
 * on OK and on Cancel.
 */
public class SNMPcommunity extends EnterPassword
{
	public SNMPcommunity(JInternalFrame frame)
	{
		// Shows the community of the last receive.
		super(frame, "Enter SNMP write community: ", new JTextField(Stm.getStringFromCfg(0xFD0), 16));
	}

	protected void ok()
	{
		// Longer text is cut to 31 characters; the rest of the 32 bytes is zero.
		byte[] text = field.getText().trim().getBytes();
		for (int i = 0; i < 32; i++)
			Stm.cfgMem[0xFD0 + i] = i < text.length && i < 31 ? text[i] : 0;
		ProgressBar.go(new Download(0xFD0, 1, 32), null);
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
		showInFrame(frame, new SNMPcommunity(frame));
	}
}
