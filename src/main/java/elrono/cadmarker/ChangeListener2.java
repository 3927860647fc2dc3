package elrono.cadmarker;

/**
 * Receives a ViewEvent through onChange; the sole callback declared.
 */
public interface ChangeListener2 {

	public void onChange( ViewEvent event );
}
