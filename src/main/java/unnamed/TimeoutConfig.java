/*
 * Holds one shared timeout constant of 60000 milliseconds, which is one minute.
 */
package unnamed;

public class TimeoutConfig {

    public static final Integer timeoutMillis = 60000;

}
