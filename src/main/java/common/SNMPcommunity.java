package common;
public class SNMPcommunity { static void createAndShowGUI() {} }
