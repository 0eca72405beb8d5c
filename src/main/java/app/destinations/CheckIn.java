/*
 * Holds a destination id and the time a check-in happened there; both are set once in the
 * constructor and then only read.
 */
package app.destinations;

import java.util.Date;

public class CheckIn

{
	private Date date;
	private int destinationId;

	public CheckIn(int destinationId, Date date) {
		this.date = date;
		this.destinationId = destinationId;
	}

	public Date getDate() {
		return date;
	}

	public int getDestinationId() {
		return destinationId;
	}

}
