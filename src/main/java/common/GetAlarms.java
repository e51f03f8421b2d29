/*
 * Polls alarm data from the local or a remote station in an endless loop, all inside the
 * constructor. It first opens a session and checks the device id against the uploaded
 * configuration. Each round then sends any pending alarm reset and reads a range of alarm bytes
 * into Stm.alarmMem. Finally it calls the AlarmInterface to process them. The loop ends only on
 * cancel, on an id mismatch, or after 20 failed attempts in a row.
 */
package common;

public class GetAlarms {
AlarmInterface alarmInterface;

/**
 * Static flag set outside this class; the next poll round sends one reset and clears the flag.
 */
static boolean resetAlarm = false;

int selfStationNumber;

public GetAlarms(AlarmInterface _alarmInterface) {
  this.alarmInterface = _alarmInterface;
  LocalSession lcl = new LocalSession();
  CommonDeviceCommands cmd = new CommonDeviceCommands(lcl);
  int tries = 0;

  //======= Initialisation of the alarms command
  if (Stm.calledStationNum == 0 /*local station*/) {
    try {
        selfStationNumber = cmd.startLocalCommandSequence(true);
        ExceptionMessage.clearmsg();
        tries = 0;
      }
    catch (CommunicationError ex) {
        if (ExceptionMessage.canceled) return;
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
        if (ExceptionMessage.canceled) return;
        ExceptionMessage.msg(ex.toString());
       return;
      }
  }
  tries = 20;
  do {
    try {
        short[] ans = lcl.downloadCheck();
        // Writes the shared Download.muxId with the same formula Download uses: the low byte is
        // XORed with Stm.xorId, plus 256 times the high byte.
        Download.muxId = (ans[4] ^ Stm.xorId) + 256*ans[5];
        ExceptionMessage.clearmsg();
        tries = 0;
        if (0 != (Download.muxId != Upload.muxId ? 1 : 0) & !Stm.ignorePass) {
          ExceptionMessage.endlessDone = true;
          if ((Download.muxId ^ 0xff) != Upload.muxId)
            ExceptionMessage.msg("Receive configuration before view alarms!");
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
  // params[0] is the number of 8-byte groups to read and params[1] is the first group; the same
  // array is sent every round.
  short[] params = alarmInterface.getParam();
  for (;;) {
    tries = 20;
    do {
      if (ExceptionMessage.canceled) return;
      try {
          // The flag is cleared even without write access, so a reset requested without that
          // access is dropped rather than kept.
          if (resetAlarm) {
            resetAlarm = false;
            if (Stm.writeAccess)
              lcl.higherLayer((short) 4, new short[] {14});
          }

          short[] ans = lcl.higherLayer((short) 3, params);
          // Copies params[0] * 8 bytes from answer word 4 onward; for example params {2, 3} copies
          // ans[4..19] into alarmMem[24..39].
          for (int j=0;j < params[0] * 8; j++)
            Stm.alarmMem[j + params[1] * 8] = (byte) ans[j+4];
          ExceptionMessage.clearmsg();
          tries = 0;
          alarmInterface.processAlarms();
        }
      catch (CommunicationError ex) {
          // tries is set back to 20 at the start of every round, so only 20 consecutive failures
          // stop the polling; on each failure before that, the shown alarms are hidden.
          if (--tries == 0) {
            ExceptionMessage.msg("Communication error");
            return;
          } else {
              alarmInterface.hideAlarms();
              ExceptionMessage.msg(ex.toString()+" (Remain "+tries+" tries)");
            }
        }
    } while (tries != 0);
  }
}
}
