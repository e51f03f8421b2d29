package common;

/**
 * A Control Panel page that refreshes itself from Stm whenever it is shown or a configuration is
 * shown.
 */
public interface ConfigurationStart {
    public void start();
}
