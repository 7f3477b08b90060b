package edu.sellania.its.gateway;

/**
 * Implemented by fragments that want to see the Back key before BaseActivity acts on it.
 */
public interface BackPressedObserver {

    /**
     * @return true to go on with the normal back step, false when the press was handled here
     */
    boolean onBackPressed();
}
