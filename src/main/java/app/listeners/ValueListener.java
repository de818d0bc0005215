/*
 * Callback that receives a single float through onValueChanged.
 */
package app.listeners;

public interface ValueListener{

    void onValueChanged(float value);
}
