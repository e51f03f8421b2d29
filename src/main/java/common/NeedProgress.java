package common;

/**
 * A transfer that ProgressBar runs: its length in steps, its title, and the work itself.
 */
public interface NeedProgress {
    public int progressLenght();
    public String titleName();
    public void start();
}
