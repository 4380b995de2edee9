package unnamed;

/**
 * Callbacks through which a player panel reports a reset, progress changes and state changes.
 */
public interface PlayerPanelListener {
    void onPanelReset();

    void onProgressChanged(int progress, boolean fromUser, boolean play);

    void onStateChanged(PanelState panelState);
}
