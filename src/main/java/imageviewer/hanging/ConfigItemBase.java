/*
 * Base for configuration items that hold a label, description, code, short name and enabled flag,
 * all empty or false unless the five-argument constructor sets them.
 */
package imageviewer.hanging;

public class ConfigItemBase {

	public ConfigItemBase() {
		// Taking the shared lock makes each instance's serial unique across threads: the first
		// instance gets 0, the next gets 1, and so on.
		synchronized(countLock) {
			serial=instanceCount;
			instanceCount++;
		}
	}

	public ConfigItemBase(String lbl, String desc, String cd, String sname, boolean b) {
		synchronized(countLock) {
			serial=instanceCount;
			instanceCount++;
		}
		label=lbl;
		description=desc;
		code=cd;
		shortName=sname;
		enabled=b;
	}

	public String getLabel() {
		return label;
	}
	public String getDescription() {
		return description;
	}
	public String getCode() {
		return code;
	}
	public String getShortName() {
		return shortName;
	}
	public boolean isEnabled() {
		return enabled;
	}
	
	static protected long instanceCount=0;
	static protected final Object countLock=new Object();
	
	protected long serial=0;

	protected String label="";
	protected String description="";
	protected String code="";
	protected String shortName="";
	protected boolean enabled=false;
}
