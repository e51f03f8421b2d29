package common;
public class EnterPassword { static void createAndShowGUI() {} }
