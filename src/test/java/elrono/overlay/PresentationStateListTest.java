/*
 * Checks that the list tells its listener once when a filter is added and once when invalidating
 * that filter's study UID drops it.
 */
package elrono.overlay;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

/**
 * The viewer learns of loaded overlay filters through the loader's list.
 */
public class PresentationStateListTest
{
	@Test
	public void tellsListenersOfAddedAndDroppedFilters()
	{
		final ArrayList<String> events = new ArrayList<String>();
		PresentationStateList list = new PresentationStateList();
		list.addListener(new OverlayFilterListener() {
			public void onFilterAdded(OverlayFilter filter) { events.add("added"); }
			public void onFilterRemoved(OverlayFilter filter) { events.add("removed"); }
		});

		OverlayFilter filter = new OverlayFilter();
		list.add(filter);
		// Invalidation uses the filter's own study UID, whatever its default, so this filter must
		// match and be removed.
		list.invalidate(filter.getStudyInstanceUid());

		assertEquals("[added, removed]", events.toString());
		assertEquals(0, list.size());
	}
}
