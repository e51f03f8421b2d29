package common;
public class SendMainBackup implements NeedProgress { public SendMainBackup(int s, int b, int l, int t) {}
public int progressLenght() {return 1;} public String titleName() {return "";} public void start() {} }
