package sv.graph.event;

import java.util.EventObject;

/** Asks its listeners to open the netCDF file at the URL it carries. */
public class NetCDFEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	/**
	 * The URL stays null until setURL; set it before firing.
	 */
	private String url;

	public NetCDFEvent(Object source) {
		super(source);
	}

	public void setURL(String url) {
		this.url = url;
	}

	public String getURL() {
		return url;
	}
}
