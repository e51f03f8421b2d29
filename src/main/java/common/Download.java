/*
 * Sends a range of Stm.cfgMem to the local or a remote station in fixed-size blocks, reporting
 * progress as one unit per block. start opens a command session and requires write access. It then
 * checks the device's password bytes and id against the loaded configuration, sends each block,
 * and tells the device to keep what it received. Every device exchange is retried up to 20 times.
 * A send starting at 0 with more than 30 blocks of 128 bytes, or any send while Stm.uploaded is
 * set, also saves the configuration to a local .mcf file.
 */
package common;

public class Download implements NeedProgress{
  int startAddr;
  int numBlocks;
  int blockLenght;
  int selfStationNumber;
  /**
   * Id reported by the device at the last check; shared with GetAlarms, which overwrites it in its
   * own check.
   */
  public static int muxId = 0;

  public Download(int _startAddr, int _numBlocks, int _blockLenght) {
    startAddr = _startAddr;
    numBlocks = _numBlocks;
    blockLenght = _blockLenght;
  }
//-----------------------------------------------------------------------+
  public int progressLenght() {
    return numBlocks;
  }
//-----------------------------------------------------------------------+
  public String titleName() {
    return "Sending to Stm";
  }
//-----------------------------------------------------------------------+
  @Override
public void start() {
    // Station 0 means the local station; any other number opens a remote session over the link
    // Stm.txrxHDLC - 1. Failure to open ends the send with a final message.
    LocalSession lcl = new LocalSession();
    CommonDeviceCommands cmd = new CommonDeviceCommands(lcl);
    int tries;

    //======= Initialisation of the download command
    if (Stm.calledStationNum == 0 /*local station*/) {
      try {
          selfStationNumber = cmd.startLocalCommandSequence(true);
          ExceptionMessage.clearmsg();
          tries = 0;
        }
      catch (CommunicationError ex) {
          ExceptionMessage.endlessDone = true;
          ExceptionMessage.msg(ex.toString());
          return;
        }
    } else {
      try {
          selfStationNumber = cmd.startRemoteCommandSequence(Stm.calledStationNum,Stm.txrxHDLC-1,true);
          ExceptionMessage.clearmsg();
          tries = 0;
        }
      catch (CommunicationError ex) {
          ExceptionMessage.endlessDone = true;
          ExceptionMessage.msg(ex.toString());
          return;
        }
    }
    // Checked only after the session is opened, since the session start is what sets the access
    // level used here.
    if (!Stm.writeAccess) {
      ExceptionMessage.endlessDone = true;
      ExceptionMessage.msg("This function requires full access password");
      return;
    }
    // Send download comand
    tries = 20;
    // Retry pattern used throughout: tries starts at 20, success sets it to 0 to leave the loop,
    // and each CommunicationError counts down, so 20 failures in a row end the send.
    do {
      try {
          short[] ans = lcl.downloadCheck();
          ExceptionMessage.clearmsg();

          // Answer words 6 and 7 must match cfgMem bytes 3905 and 3906, unless Stm.ignorePass is
          // set.
          boolean wrongPassword = ans[6] != Stm.B2S(Stm.cfgMem[3905]);
          wrongPassword |=         ans[7] != Stm.B2S(Stm.cfgMem[3906]);
          if (wrongPassword & !Stm.ignorePass) {
            ExceptionMessage.endlessDone = true;
            ExceptionMessage.msg("Trying to send invalid configuration!");
            return;
          }
          // The low byte is XORed with Stm.xorId and the high byte is added as is; for example
          // ans[4]=0x12, xorId=0x0F, ans[5]=0x01 gives 0x1D + 256 = 285.
          muxId = (ans[4] ^ Stm.xorId) + 256*ans[5];
          tries = 0;
          // True only when the device id differs from Upload.muxId and Stm.ignorePass is off.
          if (0 != (muxId != Upload.muxId ? 1 : 0) & !Stm.ignorePass) {
            ExceptionMessage.endlessDone = true;
            // An id equal to the uploaded one with its low byte inverted is read as a main/backup
            // switch, and Stm.backupCfg picks which of those two messages is shown.
            if ((muxId ^ 0xff) != Upload.muxId)
              ExceptionMessage.msg("Receive old configuration before Send new configuration!");
            else if (Stm.backupCfg)
              ExceptionMessage.msg("Configuration was changed to MAIN. Upload MAIN configuration at first!");
            else
              ExceptionMessage.msg("Configuration was changed to BACKUP. Upload BACKUP configuration at first!");
            return;
          }
        }
      catch (CommunicationError ex) {
          if (--tries == 0) {
            ExceptionMessage.endlessDone = true;
            ExceptionMessage.msg("Communication error");
            return;
          } else
            ExceptionMessage.msg(ex.toString()+" (Remain "+tries+" tries)");
        }
    } while (tries != 0);
    // Get checksum number
    Stm.putChecksum();
    // Put version number
    Stm.cfgMem[3908] = (byte)  (Stm.version & 0xFF);
    // The checksum is computed before the version bytes are written into 3908 and 3909, and again
    // before the local save below.
    Stm.cfgMem[3909] = (byte) ((Stm.version >> 8) & 0xFF);
    for (int i=0;i < numBlocks; i++) {
      if (ExceptionMessage.canceled) return;
      // Block i starts at startAddr + i * blockLenght; for example start 0, length 128, i = 3
      // gives 384. The length sent is one less than the block length.
      int addr = startAddr + i*blockLenght;
      tries = 20;
      do {
        try {
            lcl.SendCfgMem(addr, (short)(blockLenght-1));
            tries = 0;
            ExceptionMessage.clearmsg();
          }
        catch (CommunicationError ex) {
            if (--tries == 0 || ExceptionMessage.canceled) {
              ExceptionMessage.endlessDone = true;
              ExceptionMessage.msg("Communication error");
              return;
            } else
              ExceptionMessage.msg(ex.toString()+" (Remain "+tries+" tries)");
          }
      } while (tries != 0);
      // Counts one per block sent, matching progressLenght, which returns numBlocks.
      ProgressBar.incCurrent(1);
    }
    //----- store the sent configuration on the device
    tries = 20;
    do {
      try {
          // The timeout is raised to 3000 ms for the command that keeps the configuration. This
          // value is static and stays in effect for later exchanges, including the Http connect
          // and read timeouts.
          LocalSession.timeoutDelay = 3000;
          lcl.higherLayer((short) 1, null);
          ExceptionMessage.clearmsg();
          tries = 0;
        }
      catch (CommunicationError ex) {
          if (--tries == 0) {
            ExceptionMessage.endlessDone = true;
            ExceptionMessage.msg("Communication error");
            return;
          } else
            ExceptionMessage.msg(ex.toString()+" (Remain "+tries+" tries)");
        }
    } while (tries != 0);
    //----- write Configuration to local file
    String suffix;
    if (Stm.backupCfg)
      suffix = "b";
    else
      suffix = "";
    if (((startAddr == 0 && numBlocks > 30 && blockLenght == 128)) || Stm.uploaded ) {
      // The name is the id text from Stm.getMuxId after its first four characters, followed by "b"
      // for a backup configuration and then ".mcf".
      String filePathCfg = Stm.getMuxId(Stm.xorId).substring(4) + suffix + ".mcf";
      Stm.putChecksum();
      Stm.descriptions.writeCfgFile(filePathCfg);
    }
  }
//-----------------------------------------------------------------------+
}
