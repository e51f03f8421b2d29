/*
 * Releases Swing component trees by emptying each nested container depth-first, and disposes
 * Stm.crossFrame together with Stm.deviceCfg.
 */
package common;

import java.awt.Component;
import java.awt.Container;

public class ClearCfg
{
	public static void removeComp(Component[] comp)
	{
		int x, y = comp.length;
		for(x=0; x < y; x++)
		{
			if(comp[x] instanceof Container)
			{
				removeComp(((Container)comp[x]).getComponents());
				((Container)comp[x]).removeAll();
				// Only the slot in the passed array is nulled; non-container entries are left as
				// they are.
				comp[x] = null;
			}
		}
		return;
	}
	
	public static void run()
	{
		if(Stm.crossFrame!=null)
		{
			// Assumes deviceCfg is set whenever crossFrame is.
			removeComp(Stm.deviceCfg.getComponents());
			Stm.deviceCfg.removeAll();
			Stm.deviceCfg = null;
			removeComp(Stm.crossFrame.getComponents());
			Stm.crossFrame.removeAll();
			Stm.crossFrame.dispose();
			Stm.crossFrame = null;
		}
	    System.gc();
	}
}
