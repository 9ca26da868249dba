/*
 * Holds one logged row: an index, a millisecond timestamp with its text form, and sender,
 * receiver, channel, message and comment strings.
 */
package app.injector.ui;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimedRecord {

	private final static Format timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public int index;
	public Long timestamp;
	public final String timeText;
	public String sender;
	public String receiver;
	public String channel;
	public String message;
	public String comment;

	public TimedRecord(int index, long currentTimeInMillis, String sender, String receiver, String channel, String message, String comment) {
		this.index = index;
		this.timestamp = currentTimeInMillis;
		// The text is fixed at construction in the default time zone; 0 shows dashes instead, and
		// later timestamp changes don't update it.
		this.timeText = currentTimeInMillis == 0 ? ("----------------------") : timeFormat.format(new Date(currentTimeInMillis));
		this.sender = sender;
		this.receiver = receiver;
		this.channel = channel;
		this.message = message;
		this.comment = comment;
	}

}
