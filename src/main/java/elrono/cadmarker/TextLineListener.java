/*
 * Callback a TextLine invokes after setId or setDetails changes a value.
 */
package elrono.cadmarker;

public interface TextLineListener {

    /**
     * TextLine holds listeners weakly, so the caller must keep a reference.
     */
    public void onLineChanged(TextLine line);

}
