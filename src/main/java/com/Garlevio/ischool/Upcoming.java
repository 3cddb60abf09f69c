/*
 * Plain data holder for one upcoming item: subject, description, due date parts, a text sort key,
 * a selected flag and lessons, read and written by UpcomingDatabase.
 */
package com.Garlevio.ischool;

/**
 * One upcoming entry. Day, month and year are kept as numeric strings, and month counts from 1,
 * so it is compared with Calendar.MONTH + 1.
 */
public class Upcoming {
	/**
	 * Stays 0 until setId, which UpcomingDatabase calls with the row id when reading.
	 */
	int id;
	String subject;
	String whats;
	String day;
	String month;
	String year;
	/**
	 * Stored and sorted as text by UpcomingDatabase.
	 */
	String order;
	/**
	 * Boxed: null after the no-argument constructor until setSelected. UpcomingDatabase calls
	 * toString on it when saving.
	 */
	Boolean Selected;
	String Lessons;

	public String getLessons() {
		return Lessons;
	}

	public void setLessons(String lessons) {
		Lessons = lessons;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public Boolean isSelected() {
		return Selected;
	}

	public void setSelected(Boolean selected) {
		Selected = selected;
	}

	public Upcoming() {

	}

	public Upcoming(String sub, String whats, String day, String month,
			String year, String Order, String Lessons) {
		this.subject = sub;
		this.whats = whats;
		this.day = day;
		this.month = month;
		this.year = year;
		this.order = Order;
		this.Selected = false;
		this.Lessons = Lessons;
	}

	/**
	 * Leaves Lessons null, which is stored as NULL in the nullable lessons column.
	 */
	public Upcoming(String sub, String whats, String day, String month,
			String year, String Order) {
		this.subject = sub;
		this.whats = whats;
		this.day = day;
		this.month = month;
		this.year = year;
		this.order = Order;
		this.Selected = false;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getWhats() {
		return whats;
	}

	public void setWhats(String whats) {
		this.whats = whats;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
