package common;
public class InitCross implements Runnable { public void run() {} }
