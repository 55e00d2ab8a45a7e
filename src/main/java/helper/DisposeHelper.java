/*
 * Holds no state; dispose() can be called any number of times with no effect.
 */
package helper;

/**
 * The type of a screen's subscription holder (ChatFragment's field). Nothing creates one or hands it
 * a subscription, so dispose() has nothing to end.
 */
public class DisposeHelper {

    public void dispose() {
    }
}
