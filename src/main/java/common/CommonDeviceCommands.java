/*
 * Carries out command exchanges with the device on the local session and, through it, with a
 * remote station selected by setHDLCPort and setStation. Every request is three shorts: a command
 * code and two parameter values. After login, each request is sent through
 * LocalSession.SendAndReceive with the protocol value from the login reply, which is kept in the
 * static localProtocol. Most commands share a retry loop that reports each failure through
 * ExceptionMessage. The loop throws CommunicationError when the tries run out or the user cancels.
 * The three start sequences call startNewCommandSequence first, since it sets localProtocol and
 * the access flags, and then fill the shared Stm.stationData slot by slot.
 */
package common;

import java.awt.event.ActionEvent;

public class CommonDeviceCommands
{
    LocalSession    lcl;
   
    /**
     * Starts at 0xFF, the value the login request is sent with. It is then replaced by the login
     * reply's element 3 and used by every later command. Because it is static, all instances share
     * it.
     */
    static short	localProtocol = 0xFF;
    /**
     * Must hold the network number before getStationNum runs, because that method folds it into
     * its result; the start sequences set it from getNetNumber.
     */
    int				netNumber;
    /**
     * Accepted device identifier range, 0xA1 to 0xA3 inclusive, checked against element 2 of the
     * login and remote replies.
     */
    short			minDeviceID = 0xA1;
    short			maxDeviceID = 0xA3;
    //--------------------------------------------------------------------
    public CommonDeviceCommands(LocalSession _lcl)
    {
        lcl	= _lcl;
    }
    
    /**
     * Logs in by sending command 0x01 with the password low byte first, so 0x1234 becomes {0x01,
     * 0x34, 0x12}. tries must be at least 1: with 0, the first failure leaves -1 and retries go on
     * until the user cancels.
     */
    public short[] startNewCommandSequence(int password, int tries, boolean  deviceIDCheck) throws CommunicationError
    {
    	short[] ans;
    	short deviceId = this.minDeviceID;
    	
        // The timeout is a static on LocalSession, so this resets it for all sessions before
        // login.
        LocalSession.timeoutDelay = Stm.globalTimeoutDelay;

        lcl.checkLocalIF();
        do
        {
            try
            {
                ans = lcl.SendAndReceive(new short[]{0x01, (short)(password&0xFF), (short)((password>>8)&0xFF)}, (short)0xFF);
                ExceptionMessage.clearmsg();
                localProtocol = ans[3];
                
                deviceId = ans[2];
                // Setting tries to zero is what ends the loop on success; every retry loop below
                // ends the same way.
                tries	= 0;                     // successful
            }
            catch(CommunicationError ex)
            {
                ans = new short[7];
                // With tries at 10, nine failures are reported with the remaining count and the
                // tenth throws.
                tries--;

                if(tries==0 || ExceptionMessage.canceled==true)
                    throw new CommunicationError("Local communication error");
                
                ExceptionMessage.msg(ex+" (Remain "+tries+" tries)");
            }
        
        }while(tries!=0);
        // Write access is granted by default and withdrawn only when the device refuses the
        // password and ignorePass is off.
        Stm.writeAccess = true;
        if(ans[1] == LocalSession.PASSWORD_REFUSED && !Stm.ignorePass)
        {
        	Stm.writeAccess = false;
        	// A refused password is fatal only for an identifier at or below 0xA1 whose protocol
        	// value has bit 0 clear; otherwise the session goes on without write access.
        	if(deviceId <= minDeviceID && (localProtocol & 1) == 0)
        		throw new CommunicationError("Access denied. Enter correct password. ", 0xFF);
        }
            
        // Runs after the access check, so an access failure is thrown first; an out-of-range
        // identifier throws only when deviceIDCheck is true.
        if(deviceId < this.minDeviceID || deviceId > this.maxDeviceID)
        	if(deviceIDCheck == true)
        		throw new CommunicationError("This software doesn't match with device ",deviceId);
        
        // Calls AccessAdapter's handler directly with the Monitoring Access command after each
        // successful login, whatever writeAccess became.
        new AccessAdapter().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Monitoring Access"));
       
        return ans;
    }
    
    public short[] getFirmwareId(int tries) throws CommunicationError
    {
    	short[] ans;
        do
        {
            try
            {
                // This is a zero-filled request, command code 0; callers take the firmware type
                // from element 2 and the version from element 3.
                ans = lcl.SendAndReceive(new short[3], localProtocol);
                ExceptionMessage.clearmsg();
                tries	= 0;                     // successful
            }
            catch(CommunicationError ex)
            {
                ans = new short[7];
                tries--;

                if(tries==0 || ExceptionMessage.canceled==true)
                    throw new CommunicationError("Local communication error");
                
                ExceptionMessage.msg(ex+" (Remain "+tries+" tries)");
            }
        
        }while(tries!=0);
         
        return ans;
    }
    
    public int getStationNum(int tries) throws CommunicationError
    {
    	int stationNumber = 0;
        do
        {
            try
            {
                short[] ans = lcl.SendAndReceive(new short[]{0x34, 0, 0}, localProtocol);
                
                // With netNumber 2, ans[2] 1 and ans[3] 5, the result is (4|1)*256+5 = 1285
                // (0x505), the same layout that setStation encodes.
                stationNumber = (netNumber<<1 | ans[2])*256+ans[3];

                ExceptionMessage.clearmsg();
                tries	= 0;                     // successful
            }
            catch(CommunicationError ex)
            {
                tries--;

                if(tries==0 || ExceptionMessage.canceled==true)
                    throw new CommunicationError("Local communication error");
                
                ExceptionMessage.msg(ex+" (Remain "+tries+" tries)");
            }
        
        }while(tries!=0);
         
        return stationNumber;
    }

    public int getNetNumber(int tries) throws CommunicationError
    {
    	// This local variable shadows the field, so the method only returns the value and callers
    	// store it in netNumber.
    	int netNumber = 0;
        do
        {
            try
            {
                short[] ans = lcl.SendAndReceive(new short[]{0x30, 0, 0}, localProtocol);

                netNumber = ans[2];
                
                ExceptionMessage.clearmsg();
                tries	= 0;                     // successful
            }
            catch(CommunicationError ex)
            {
                tries--;

                if(tries==0 || ExceptionMessage.canceled==true)
                    throw new CommunicationError("Local communication error");
                
                ExceptionMessage.msg(ex+" (Remain "+tries+" tries)");
            }
        
        }while(tries!=0);
         
        return netNumber;
    }
    
    public void setStation(int netNumber, int stationNum, int tries) throws CommunicationError
    {
    	// Packs the network number above a 9-bit station number: net 2 and station 0x105 give
    	// 0x505, sent as par1 0x05 and par2 0x05.
    	short par1 = (short)((stationNum+(netNumber<<9)) >> 8);
    	short par2 = (short)(stationNum & 0xFF);
        do
        {
            try
            {
                lcl.SendAndReceive(new short[]{0x24, par1, par2}, localProtocol);

                ExceptionMessage.clearmsg();
                tries	= 0;                     // successful
            }
            catch(CommunicationError ex)
            {
                tries--;

                if(tries==0 || ExceptionMessage.canceled==true)
                    throw new CommunicationError("Local communication error");
                
                ExceptionMessage.msg(ex+" (Remain "+tries+" tries)");
            }
        
        }while(tries!=0);           
    }
    
    public short[] checkRemoteStation(int tries, boolean deviceIDCheck) throws CommunicationError
    {
        short deviceId = this.minDeviceID;
    	short[] ans;
        do
        {
            try
            {
                // Command 0x25 queries the station chosen by setStation; callers allow it 60
                // tries.
                ans = lcl.SendAndReceive(new short[]{0x25, 0, 0}, localProtocol);
                
                tries = 0;
                ExceptionMessage.clearmsg();
            
                deviceId = ans[2];
            }
            catch(CommunicationError ex)
            {
                ans = new short[7];
                tries--;

                if(tries==0 || ExceptionMessage.canceled==true)
                    throw new CommunicationError("Remote communication error");
                
                ExceptionMessage.msg(ex+" (Remain "+tries+" tries)");
            }
        
        }while(tries!=0);

        if(deviceId < this.minDeviceID || deviceId > this.maxDeviceID)
        	if(deviceIDCheck == true)
        		throw new CommunicationError("This software doesn't match with remote device",deviceId);
        
        return ans;
    }
   
    public void setHDLCPort(int tx, int rx, int tries) throws CommunicationError
    {
        do
        {
            try
            {
                // Callers pass the same value for transmit and receive.
                lcl.SendAndReceive(new short[]{0x27, (short)tx, (short)rx}, localProtocol);

                ExceptionMessage.clearmsg();                
                tries = 0;
            }
            catch(CommunicationError ex)
            {
                tries--;

                if(tries==0 || ExceptionMessage.canceled==true)
                    throw new CommunicationError("Local communication error");
                
                ExceptionMessage.msg(ex+" (Remain "+tries+" tries)");
            }
        
        }while(tries!=0);           
    }
    
    public void setTS0Cross(int src, int dst, int tries) throws CommunicationError
    {
        do
        {
            try
            {
                lcl.SendAndReceive(new short[]{0x20, (short)src, (short)dst}, localProtocol);

                ExceptionMessage.clearmsg();                
                tries = 0;
            }
            catch(CommunicationError ex)
            {
                tries--;

                if(tries==0 || ExceptionMessage.canceled==true)
                    throw new CommunicationError("Local communication error");
                
                ExceptionMessage.msg(ex+" (Remain "+tries+" tries)");
            }
        
        }while(tries!=0);           
    }

    /**
     * Makes one attempt with command 0x28 and returns reply element 3. On failure it throws if
     * tries is 1 or the user cancelled; otherwise it shows the error and returns 0.
     */
    public int returnConnectionPort(int tries) throws CommunicationError
    {
       try
       {
    	   short[] ans = lcl.SendAndReceive(new short[]{0x28, 0, 0}, localProtocol);
           
           ExceptionMessage.clearmsg();
           tries = 0;                     // successful
           return ans[3];
       }
       
       catch(CommunicationError ex)
       {
           tries--;

           if(tries==0 || ExceptionMessage.canceled==true)
               throw new CommunicationError("Local communication error");
           
           ExceptionMessage.msg(ex+" (Remain "+tries+" tries)");
       }
       return 0;
    }
    
    /**
     * Logs in with the caller's deviceIDCheck, selects station 0 and records head-end data in
     * stationData slots 0 to 3 and 11. Returns slot 4, which is refreshed only when deviceIDCheck
     * is true.
     */
    public int startLocalCommandSequence(boolean deviceIDCheck) throws CommunicationError
    {
    	Stm.stationData[0] = 0;   //clear connection flag (device type)
    	Stm.stationData[7] = 0;   //clear connection flag (remote type)
    	short[] answ = startNewCommandSequence(Stm.password, 10, deviceIDCheck);
    	localProtocol = answ[3];
    	Stm.stationData[0] = answ[2];	//device type
    	Stm.stationData[1] = answ[3];	//protocol
    	setStation(0,0,10);				// set head-end (station = 0)
    	// With device type 0xF0 no firmware request is made, so slots 2 and 3 receive the login
    	// reply's device type and protocol.
    	if(Stm.stationData[0] != 0xF0)	//no access to FW verion at the beginning fw script
   	 	{
   	        answ = getFirmwareId(5);	//get firmware version of head-end
   	 	}
   	    Stm.stationData[2] = answ[2];	//fw type
   	    Stm.stationData[3] = answ[3];	//fw version
   	    netNumber = getNetNumber(10);	//get network number
   	    Stm.stationData[11] = netNumber;	//network number
   	 	if(deviceIDCheck == true)
   	 		Stm.stationData[4] = getStationNum(10);	//get station number
   	 	return Stm.stationData[4];
    }
    
    /**
     * Logs in without the identifier check, reads the head-end as startLocalCommandSequence does,
     * and switches to stationNum only if it differs from the head-end's station. Without a switch
     * it returns the head-end's number, and slot 7 stays 0.
     */
    public int startRemoteCommandSequence(int stationNum, int txrxHDLC, boolean deviceIDCheck) throws CommunicationError
	{
    	Stm.stationData[0] = 0;   //clear connection flag (device type)
    	Stm.stationData[7] = 0;   //clear connection flag (remote type)
    	short[] answ = startNewCommandSequence(Stm.password, 10, false);
    	localProtocol = answ[3];
    	Stm.stationData[0] = answ[2];		//device type
    	Stm.stationData[1] = answ[3];	//protocol
    	setStation(0,0,10);				// set head-end (station = 0)
    	if(Stm.stationData[0] != 0xF0)	//no access to FW verion at the beginning fw script
   	 	{
   	        answ = getFirmwareId(5);	//get firmware version of head-end
   	 	}
   	    Stm.stationData[2] = answ[2];	//fw type
   	    Stm.stationData[3] = answ[3];	//fw version
   	    netNumber = getNetNumber(10);	//get network number
   	    Stm.stationData[11] = netNumber;	//network number
   	 	Stm.stationData[4] = getStationNum(10);	//get station number
   	 	int stan = Stm.stationData[4];
   	 	// Compares only the low 9 bits, dropping the network number: 0x505 & 0x1FF is 0x105.
   	 	if(stationNum != (Stm.stationData[4] & 0x1FF))	//set required station
   	 	{
   	 		setHDLCPort(txrxHDLC, txrxHDLC, 10);
   	 		setStation(netNumber, stationNum, 10);
   	 	    // The identifier check applies to the remote device here, with 60 tries for it to
   	 	    // answer.
   	 	    answ = checkRemoteStation(60, deviceIDCheck);
    	    Stm.stationData[5] = answ[2];	//device type
    	    Stm.stationData[6] = answ[3];	//protocol
    	    if(Stm.stationData[5] != 0xF0)	//no access to FW verion after change the address fw script
       	 	{
       	        answ = getFirmwareId(5);	//get firmware version of remote device
       	 	}
       	    Stm.stationData[8] = answ[2];	//fw type
       	    Stm.stationData[9] = answ[3];	//fw version
   	 		Stm.stationData[7] = getStationNum(10);	//get station number
   	 		stan = Stm.stationData[7];
   	 	}
   	 	return stan;
    }    
    
    // Queries the device behind the HDLC port; returns its station number
    public int whoIsRemote(int txrxHDLC) throws CommunicationError
    {
    	// Runs the same head-end steps as the other start sequences, but always addresses station
    	// 0x100 without identifier checks, and also records the connection port in slot 10.
    	Stm.stationData[0] = 0;   //clear connection flag (device type)
    	Stm.stationData[7] = 0;   //clear connection flag (remote type)
    	short[] answ = startNewCommandSequence(Stm.password, 10, false);
    	localProtocol = answ[3];
    	Stm.stationData[0] = answ[2];		//device type
    	Stm.stationData[1] = answ[3];	//protocol
    	setStation(0,0,10);				// set head-end (station = 0)
    	if(Stm.stationData[0] != 0xF0)	//no access to FW verion at the beginning fw script
   	 	{
   	        answ = getFirmwareId(5);	//get firmware version of head-end
   	 	}
   	    Stm.stationData[2] = answ[2];	//fw type
   	    Stm.stationData[3] = answ[3];	//fw version
   	    netNumber = getNetNumber(10);	//get network number
   	    Stm.stationData[11] = netNumber;	//network number
		setHDLCPort(txrxHDLC, txrxHDLC, 10);
	 	// Network 0 and station 0x100 encode as par1 0x01 and par2 0x00.
	 	setStation(0, 0x100, 10);  // set address of beheaded tail-end
   	    answ = checkRemoteStation(60, false);
	    Stm.stationData[5] = answ[2];	//device type
	    Stm.stationData[6] = answ[3];	//protocol
	    if(Stm.stationData[5] != 0xF0)	//no access to FW verion after change the address fw script
   	 	{
   	        answ = getFirmwareId(5);	//get firmware version of remote device
   	 	}
   	    Stm.stationData[8] = answ[2];	//fw type
   	    Stm.stationData[9] = answ[3];	//fw version
	 	Stm.stationData[7] = getStationNum(10);	//get station number
	 	// Stores the reply plus one, so a failed single attempt that returns 0 is stored as 1.
	 	Stm.stationData[10] = returnConnectionPort(10) + 1;	//return number of connection port
	 	return Stm.stationData[7];
    }

}
