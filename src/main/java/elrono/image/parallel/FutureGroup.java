/*
 * Groups the futures of one batch of tasks so they can be cancelled or awaited together; a failure
 * on one future is printed and the loop goes on to the next.
 */
package elrono.image.parallel;

import java.util.ArrayList;
import java.util.concurrent.Future;

public class FutureGroup 
{
	// members
	private ArrayList futures = new ArrayList();
	
	public void addFuture(Future f)
	{
		futures.add(f);
	}
	
	public void cancelAll()
	{
		for (int i=0; i<futures.size(); i++)
		{
			try
			{
				Future f = (Future) futures.get(i);
				f.cancel(true);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	public void awaitAll()
	{
		for (int i=0; i<futures.size(); i++)
		{
			try
			{
				Future f = (Future) futures.get(i);
				// Blocks until this task ends; a cancelled or failed task throws here, and that
				// exception is only printed.
				f.get();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

}
