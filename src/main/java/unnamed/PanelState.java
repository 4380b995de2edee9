package unnamed;

/**
 * The three values that PlayerPanelListener.onStateChanged passes on.
 */
public enum PanelState {
    STOP, UP, DOWN
}
