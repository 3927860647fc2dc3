/*
 * Callback that TextOverlayGroup.fireChanged invokes after the section list changes.
 */
package elrono.cadmarker;

public interface TextOverlayGroupListener
{

	public void onChanged(TextOverlayGroup group);
}
