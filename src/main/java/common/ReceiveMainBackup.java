package common;
public class ReceiveMainBackup implements NeedProgress { public ReceiveMainBackup(int s, int b, int l, int t) {}
public int progressLenght() {return 1;} public String titleName() {return "";} public void start() {} }
