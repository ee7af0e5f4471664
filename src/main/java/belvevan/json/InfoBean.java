/*
 * Plain data holder: each private field has one getter returning it and one setter storing the
 * given value unchanged, with no checks or defaults beyond Java's zero and null.
 */
package belvevan.json;

public class InfoBean {

	private String si;
	private int v;
	
	/**
	 * Typed as Object, so any value can be stored and readers must cast it themselves.
	 */
	private Object user;
	private String type;
	private Object universe;
	/** Time of the document in epoch milliseconds. */
	private long ts;

	public String getSi() {
		return si;
	}
	public void setSi(String si) {
		this.si = si;
	}
	public int getV() {
		return v;
	}
	public void setV(int v) {
		this.v = v;
	}
	public Object getUser() {
		return user;
	}
	public void setUser(Object user) {
		this.user = user;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public Object getUniverse() {
		return universe;
	}
	public void setUniverse(Object universe) {
		this.universe = universe;
	}
	public long getTs() {
		return ts;
	}
	public void setTs(long ts) {
		this.ts = ts;
	}
}
