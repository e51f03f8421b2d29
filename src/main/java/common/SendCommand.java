package common;
public class SendCommand implements NeedProgress { public SendCommand(String[] c, boolean a, boolean b, boolean d) {}
public int progressLenght() {return 1;} public String titleName() {return "";} public void start() {} }
