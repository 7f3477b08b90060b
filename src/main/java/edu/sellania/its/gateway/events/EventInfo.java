/*
 * Holds one event's title, links, date and times as strings, its space names and an optional Date.
 * It is Serializable so that EventsDetailsFragment can receive it through a Bundle under
 * "EventInfo".
 */
package edu.sellania.its.gateway.events;

import java.io.Serializable;
import java.util.Date;

/**
 * Holds the details of a single event.
 */
class EventInfo implements Serializable {
	private String title;
	private String link;
	/**
	 * EventsDetailsFragment parses the date and time strings together as "MM/dd/yyyy hh:mm a" to
	 * build calendar times.
	 */
	private String event_date;
	private String event_start_time;
	private String event_end_time;
	private String space_name;
	private String space_formal_name;
	private String registration_link;
	private Date eventDateObj;
	
	public EventInfo() {
		// "NONE" marks the absence of a registration link; EventsDetailsFragment hides its
		// Register button for this value, and also for null or empty.
		registration_link = "NONE";
	}
	
	public String getRegistration_link() {
		return registration_link;
	}
	
	public void setRegistration_link(String registrationLink) {
		this.registration_link = registrationLink;
	}
	
	
	public void setWhichFeed(String feed){
		// Intentionally does nothing
	}
	
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
	
	
	/**
	 * The title comes only from setTitle; this argument is discarded.
	 */
	public void setEvent_title(String event_title) {
		// Intentionally does nothing
	}
	
	public String getEvent_date() {
		return event_date;
	}

	public void setEvent_date(String event_date) {
		this.event_date = event_date;
	}
	
	public String getStart_time() {
		return event_start_time;
	}

	public void setStart_time(String start_time) {
		this.event_start_time = start_time;
	}
	
	public String getEnd_time() {
		return event_end_time;
	}

	public void setEnd_time(String end_time) {
		this.event_end_time = end_time;
	}
	
	public String getSpace_name() {
		return space_name;
	}

	public void setSpace_name(String space_name) {
		this.space_name = space_name;
	}
	
	public String getSpace_formal_name() {
		return space_formal_name;
	}

	public void setSpace_formal_name(String space_formal_name) {
		this.space_formal_name = space_formal_name;
	}

    public Date getEventDateObj() {
        return eventDateObj;
    }

    public void setEventDateObj(Date eventDateObj) {
        this.eventDateObj = eventDateObj;
    }
}
