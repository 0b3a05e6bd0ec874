package contract;

/**
 * Told by PlayerManager each time a new player has been created, so listeners can register with it.
 */
public interface PlayerCallback {
    /**
     * Called after each creation, so it can run many times in one session.
     */
    void onPlayerCreated();
}
