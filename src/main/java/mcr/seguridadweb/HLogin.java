/*
 * Holds a user's login history: last successful login, last failed login, failed-login count and
 * last lock time.
 */
package mcr.seguridadweb;

import java.util.Calendar;
import java.util.Date;

public class HLogin {

	public HLogin() {

		// By default the last success is today at midnight, the failure and lock times are the
		// epoch, and no failures are counted.
		Calendar hoy0Hs= Calendar.getInstance();
		hoy0Hs.set(Calendar.HOUR_OF_DAY,0);
		hoy0Hs.set(Calendar.MINUTE,0);
		hoy0Hs.set(Calendar.SECOND,0);

		lastsuc = hoy0Hs;
		lastunsuc= Calendar.getInstance();
		lastunsuc.setTime(new Date(0));
		clogfal=0;
		last_login_lock= Calendar.getInstance();
		last_login_lock.setTime(new Date(0));
	}


	public HLogin (Date lastsucp, Date lastunsucp, int clogfalp, Date lastloglockp) {
		lastsuc= Calendar.getInstance();
		lastsuc.setTime(lastsucp);
		lastunsuc= Calendar.getInstance();
		lastunsuc.setTime(lastunsucp);
		clogfal=clogfalp;
		last_login_lock= Calendar.getInstance();
		// A null lock date becomes the epoch; the other two dates are passed to setTime as given.
		last_login_lock.setTime(((lastloglockp!=null)?lastloglockp:new Date(0)));
	}

	public Calendar lastsuc;
	public Calendar lastunsuc;
	public int clogfal;
	public Calendar last_login_lock;
}
