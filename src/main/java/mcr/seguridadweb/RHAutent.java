/*
 * One authentication-history record holding change date, Autent value and comment, as read by
 * HAutent.last and written by HAutent.addreg.
 */
package mcr.seguridadweb;

import java.util.Calendar;
import java.util.Date;

public class RHAutent {
 	private Calendar cal;
	private Autent autent;
	private String comment;

	public RHAutent(Date date, Autent autent, String comment) {
		// The Date is copied into a new Calendar; the no-arg constructor leaves cal null, so
		// getDate returns null until setDate.
		this.cal = Calendar.getInstance();
		this.cal.setTime(date);
		this.autent = autent;
		this.comment = comment;
	}

	public RHAutent() {
	}

	public Autent getAutent(){
		return this.autent;
	}

	public String getComment(){
		return this.comment;
	}

	public Calendar getDate(){
		return this.cal;
	}

	public void setAutent(Autent autent){
		this.autent = autent;
	}

	public void setComment(String comentario){
		this.comment = comentario;
	}

	public void setDate(Calendar date){
		this.cal = date;
	}
}
