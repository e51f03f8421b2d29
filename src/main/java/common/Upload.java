/*
 * Reads a range of the device's configuration memory into Stm.cfgMem, block by block, then derives
 * mode flags from it and saves it as an .mcf file. It first opens a local or remote command
 * sequence, depending on Stm.calledStationNum, and checks with EcoMuxVer. Any failure reports
 * through ExceptionMessage and returns early. Stm.uploaded is cleared before the reads and set
 * again only once the file has been written.
 */
package common;

import java.awt.event.ActionEvent;

/**
 * Read configuration memory from STM
 */
public class Upload implements NeedProgress {
  /**
   * With numBlocks and blockLenght, this defines the byte range startAddr to startAddr +
   * numBlocks*blockLenght - 1 of cfgMem that gets filled.
   */
  int startAddr;
  int numBlocks;
  int blockLenght;

  // If Stm.calledStationNum = 0, then both station numbers are equal to local station
  // number.
  static int selfStationNumber;
  static int localStationNumber;
  static String selfStationName;
  public static int muxId = 0;

  public Upload(int startAddr, int numBlocks, int blockLenght) {
    this.startAddr = startAddr;
    this.numBlocks = numBlocks;
    this.blockLenght = blockLenght;
  }

  /**
   * One progress step per block; start calls ProgressBar.incCurrent(1) after each block.
   */
  public int progressLenght () {return numBlocks;}
  public String titleName () {return "Receiving from Stm";}

  public void start() {
    int addr, i;
    short[] answer;
    short[] params3 = new short[3];
    selfStationNumber = 0;

    LocalSession localSession = new LocalSession();
    CommonDeviceCommands commonDeviceCommands = new CommonDeviceCommands(localSession);

    // Starting local or remote command sequence...
    if (Stm.calledStationNum == 0) {
      try {
        selfStationNumber = commonDeviceCommands.startLocalCommandSequence(true);
        localStationNumber = selfStationNumber;
        ExceptionMessage.clearmsg();
      }
      catch (CommunicationError ce) {
        ExceptionMessage.endlessDone = true;
        ExceptionMessage.msg(ce.toString());
        return;
      }
    }
    else {
      try
      {
        selfStationNumber = commonDeviceCommands.startRemoteCommandSequence(Stm.calledStationNum, Stm.txrxHDLC - 1, true);
        localStationNumber = Stm.stationData[4];
        ExceptionMessage.clearmsg();
      }
      catch (CommunicationError e)
      {
        ExceptionMessage.endlessDone = true;
        ExceptionMessage.msg(e.toString());
        return;
      }
    }

    try
    {
      localSession.EcoMuxVer();
      ExceptionMessage.clearmsg();
    }
    catch (CommunicationError e)
    {
      ExceptionMessage.endlessDone = true;
      ExceptionMessage.msg(e.toString());
      return;
    }

    Stm.uploaded = false;
    // The third parameter is the block length minus one. A 64-byte block sends 63.
    params3[2] = (short)(blockLenght - 1);
    // Blocks are read from the last one to the first
    for (int ii = 0; ii < numBlocks; ii++)
    {
      i = numBlocks - 1 - ii;
      if (ExceptionMessage.canceled) return;
      addr = startAddr + (i * blockLenght);
      // The address is split into high and low bytes. With startAddr 0, blockLenght 64 and i = 3,
      // addr is 192 and params3 becomes {0, 192, 63}.
      params3[0] = (short)(addr >> 8);
      params3[1] = (short)(addr & 255);
      // Gives each block 20 attempts. A success sets the counter to 0 to leave the loop, and the
      // 20th failure or a cancel aborts the whole upload.
      int errorCount = 20;
      do
      {
        try
        {
          answer = localSession.higherLayer((short)2, params3);
          ExceptionMessage.clearmsg();
          // The block's data starts at answer[4]. Each short is narrowed to a byte.
          for (int j = addr; j < addr + blockLenght; j++) Stm.cfgMem[j] = (byte)answer[j - addr + 4];

          errorCount = 0;
        }
        catch (CommunicationError ce) {
          if (--errorCount == 0 || ExceptionMessage.canceled) {
            ExceptionMessage.endlessDone = true;
            ExceptionMessage.msg("Communication error");
            return;
          }
          ExceptionMessage.msg(ce.toString() + " (Remain " + errorCount + " tries)");
        }
      } while (errorCount != 0);
      ProgressBar.incCurrent(1);
    }

    // The backup flags come from bit 0 of bytes 3907 and 3958, and xorId is 0xff only when both
    // are set.
    Stm.backupMode = (Stm.cfgMem[3907] & 1) != 0;
    if (Stm.backupMode) {
      Stm.backupCfg = (Stm.cfgMem[3958] & 1) != 0;
      Stm.xorId = Stm.backupCfg ? (short)0xff : 0;
    }
    else {
      Stm.backupCfg = false;
      Stm.xorId = 0;
    }
    if (Stm.backupCfg) {
      int x = 0xff;
      // ANDs the 10 bytes from 2058 to 2067. Only if every one of them is 0xff does each 0xff byte
      // in the first 4096 get set to 0.
      for (int y = 2 * 1029; y < 2 * 1029 + 10; y++) x &= Stm.B2I(Stm.cfgMem[y]);
      if (x == 0xff) for (int y = 0; y < 4 * 1024; y++) if (Stm.B2I(Stm.cfgMem[y]) == 0xff) Stm.cfgMem[y] = 0;
    }

    Stm.snmpMode = (Stm.cfgMem[3907] & 4) != 0;
    String ss;
    if (Stm.backupCfg) ss = "b";
    else ss = "";
    new AccessAdapter().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Read Access"));

    // Little-endian 16-bit value: bytes 0x34 at 4007 and 0x12 at 4008 give 0x1234 = 4660.
    muxId = Stm.B2I(Stm.cfgMem[4007]) + Stm.B2I(Stm.cfgMem[4007 + 1]) * 256;
    // A backup configuration gets a "b" before the extension.
    String filePathCfg = Stm.getMuxId(Stm.xorId).substring(4) + ss + ".mcf";
    Stm.putChecksum();
    Stm.descriptions.writeCfgFile(filePathCfg);
    Stm.uploaded = true;
  }
}
