/*
 * Holds one shared timeout value, 60_000, as a boxed Integer.
 */
package unnamed;

public class TimeoutConfig2 {
    public static final Integer TIMEOUT = 60_000;
}
