/*
 * Encodes and decodes two-byte entries in Stm.cfgMem keyed by (Pd, Td), with Pd clamped to 1–32
 * and Td to at most 31. The low byte holds Ts in bits 0–4 and the low three bits of Ps-1 above it.
 * The high byte holds the upper bits of Ps-1, a function code in bits 3–6, and bit 7, set only
 * when Ps is nonzero. getCfgSrc reverses makeCrossconnect.
 */
package common;

public class Conversions {
		
	public void makeCrossconnect (short Pd,short Td,short Ps,short Ts,byte fnc)
	{
		
		short func = 0;
		short DATAl, DATAh;
		
		if (Pd < 1)
			Pd = 1;
		
		if (Pd > 32)
			Pd = 32;
		
		if (Td > 31)
			Td = 31;
			
		if (Ts > 31)
			Ts = 31;
	
		if (Ps > 32)
			Ps = 32;
				
		// Make Control
		if(Ps != 0)
			func = 128;
		else
			func = 0;
		
		switch (fnc)
		{
		case 1:
			func = (short)(func | 104);		// ebump_off
			break;
		case 2:
			func = (short)(func | 96);		// ebump_on
			break;
		case 3:
			func = (short)(func | 80);		// loopback1
			break;
		case 4:
			func = (short)(func | 24);		// unused slot
			break;
		case 5:
			func = (short)(func | 88);		// loopback0
			break;
		default:
			break;
		}

		// Set Addressess
		int ADDRl = (((Pd-1)<<6) | (Td<<1));
		int ADDRh = (ADDRl | 1);

		// Set Data
		if(Ps != 0)
		{
			// Ps 10 and Ts 7: Ps-1 is 9, the low byte is (9<<5|7)&0xFF = 0x27, and the high part
			// is 9>>3 = 1.
			DATAl = (short)((Ts | ((Ps-1)<<5)) & 0xFF);
			DATAh = (short)((Ps-1) >> 3);	
		}
		else
		{
			DATAl = 0;
			DATAh = 0;
		}
		
		// Store in configuration memory
		Stm.cfgMem[ADDRl] = (byte)DATAl;
		Stm.cfgMem[ADDRh] = (byte)(DATAh | func);			
	}
	
	public int getCfgSrc(short Pd,short Td)
	{

		if (Pd < 1)
			Pd = 1;
		
		if (Pd > 32)
			Pd = 32;
		
		if (Td > 31)
			Td = 31;

		// Set Addressess
		int ADDRl = (((Pd-1)<<6) | (Td<<1));
		int ADDRh = (ADDRl | 1);
		
		short DATAl = Stm.B2S(Stm.cfgMem[ADDRl]);
		short DATAh = Stm.B2S(Stm.cfgMem[ADDRh]);
			
		short Ts = (short) (DATAl & 31);
		short Ps = (short)(DATAl>>5);
		
		// Decoding 0x27 and 0x81 gives Ts 7, Ps (1|8)+1 = 10 and function 0, returned as 0x0A07.
		Ps |= (short)((DATAh&7)<<3);
		Ps += 1;
		
		// Make Control
		short func = (short)(DATAh&248);
		// When bit 7 is clear, the entry is reported with Ps 0.
		if(func < 128)		
			Ps = 0;
			
		func &= 120;
		switch (func)
		{
		case 104:
			func = 1;		// ebump_off
			break;
		case 96:
			func = 2;		// ebump_on
			break;
		case 80:
			func = 3;		// loopback1
			break;
		case 24:
			func = 4;		// unused slot
			break;
		case 88:
			func = 5;		// loopback0
			break;
		default:
			func = 0;
			break;
		}
		return (Ts | Ps<<8 | func <<16);
	}
}
