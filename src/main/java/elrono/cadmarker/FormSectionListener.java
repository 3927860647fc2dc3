/*
 * Callback that FormSection.fireChanged invokes after a section changes.
 */
package elrono.cadmarker;

public interface FormSectionListener
{

	public void onChanged(FormSection section);
}
