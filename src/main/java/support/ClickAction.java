/*
 * Library remnant: an action run by a click (ClickDispatcher kind 3).
 */
package support;

public interface ClickAction {
    void perform();
}
