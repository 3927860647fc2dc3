package imageviewer.hangingprotocol;

/**
 * List item showing a numbered entry
 */
public class NumberedItem
{
	//data
	
	private int index=0;
	final DisplaySettingsPanel owner;

	//methods
	
	/**
	 * Constructor
	 * @param owner owner panel instance
	 * @param index 0-based index in the list
	 */
	public NumberedItem(DisplaySettingsPanel owner,int index)
	{
		super();
		
		this.owner=owner;
		this.index=index;
	}//NumberedItem
	
 
	/**
	 * Get index
	 * @return
	 */
	public int getIndex()
	{
		return this.index;
	}//getIndex
	
	
	/**
	 * Overridden
	 * @param arg
	 * @return
	 */
	@Override
	public boolean equals(Object arg)
	{
		// Equality uses only the index; owner is ignored, and null or other types are never equal.
		if (!(arg instanceof NumberedItem)) return false;
		
		NumberedItem item=(NumberedItem)arg;
		return item.index==this.index;
	}//equals
	
	
	/**
	 * Display string
	 * @return
	 */
	@Override
	public String toString()
	{
		// Shown 1-based with a space on each side, e.g. index 0 gives " #1 ".
		return " #"+(this.index+1)+" ";
	}//toString


}//NumberedItem
