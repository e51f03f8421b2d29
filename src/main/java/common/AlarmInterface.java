package common;

/**
 * An alarms window that GetAlarms polls: the alarm blocks it needs, and what to do with them.
 */
public interface AlarmInterface {
    /** {count of 8-byte blocks of Stm.alarmMem, first block}. */
    public short[] getParam();
    /** Shows the fresh Stm.alarmMem. */
    public void processAlarms();
    /** Blanks the cells while polls fail. */
    public void hideAlarms();
}
