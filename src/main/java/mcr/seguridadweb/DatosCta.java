/*
 * Holds one account's settings: validity dates, authentication and inactivity limits, failed-login
 * limit, unlock time, login history, default ACL and user type. It maps them to one datos_cta row.
 * An instance is filled either by nuevacta, which sets defaults or validated caller values, or by
 * retr, which loads a row by oid. save then inserts it under a new oid or, once update() has been
 * called, rewrites it. Setters return this for chaining, and each database call runs inside a
 * Transaction that is rolled back when its commit is not reached.
 */
package mcr.seguridadweb;

import ar.gov.lanrodor.core.MCRSystemException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import mcr.utils.exceptions.RolledBackException;
import mcr.utils.pool.DBConnectionManager;
import mcr.utils.pool.Libera;

import org.apache.log4j.Logger;

/**
 * Datos de la cuenta
 */

public class DatosCta {
  
	private static final String DATABASE_SEGWEB = "seguridadwebdb";
  private int datoscta_oid;
  static Logger logger=Logger.getLogger("mcr.seguridadweb");

  private Calendar fecinic=Calendar.getInstance();

  private Calendar fecfin=Calendar.getInstance();

  private Calendar feccrd=Calendar.getInstance();


  /**
   * -1 marks a limit as unset; save rejects -1 for dvautent, minchautent, maxdiasinact and
   * maxlogfal, but not for login_unlock_time.
   */
  private int dvautent=-1;

  private int minchautent=-1;

  private int maxdiasinact=-1;

  private int maxlogfal=-1;

  private int login_unlock_time=-1;

  /**
   * save never writes this; retr replaces it with an empty HAutent.
   */
  private HAutent hautent;

  private HLogin hlogin;

  private ACL acl;


  private TipoUsr tusr;

  /**
   * Chooses UPDATE instead of INSERT in save; only update() sets it and nothing clears it.
   */
  private boolean update=false;

  public DatosCta(Calendar fecinic,Calendar fecfin,Calendar feccrd,int dvautent,int minchautent,
  				int maxdiasinact,int maxlogfal,int login_unlock_time,int tipoUsr,HAutent hautent,HLogin hlog) throws Exception {

	nuevacta(fecinic,fecfin,feccrd,dvautent,minchautent,maxdiasinact,maxlogfal,login_unlock_time,tipoUsr,hautent,hlog);
  }

  /**
   * Leaves hlogin unset, and save reads hlogin, so sethlogin must be called before saving such an
   * account.
   */
  public DatosCta() {
      nuevacta();
  }

  public DatosCta(int datoscta_oid) {
      retr(datoscta_oid);
  }

  public DatosCta nuevacta() {

    Calendar vpd_fecfin=Calendar.getInstance();
    // Month 0 is January, so the default end date is 1 January 2100 at the current time of day.
    vpd_fecfin.set(2100,0,1);
    
    this.fecfin=vpd_fecfin;
    this.fecinic=Calendar.getInstance();
    this.feccrd=Calendar.getInstance();
    // Defaults are 60 for dvautent, 0 for minchautent, 365 for maxdiasinact, 4 for maxlogfal and
    // 3600 for login_unlock_time; they pass the save checks.
    dvautent=60;
    minchautent=0;
    maxdiasinact=365;
    maxlogfal=4;
    login_unlock_time=3600;
    
    acl=new ACL();
    tusr= new TipoUsr();
    
    return this;
  }

  public DatosCta nuevacta(Calendar fecinic, Calendar fecfin, Calendar feccrd, int dvautent, int minchautent,
  				int maxdiasinact,int maxlogfal,int login_unlock_time, int tipoUsr,HAutent hautent,HLogin hlog)
												throws Exception {
      // hoy0Hs is midnight at the start of today, so a start date earlier today is still accepted.
      Calendar hoy0Hs = Calendar.getInstance();
      hoy0Hs.set(Calendar.HOUR_OF_DAY,0);
      hoy0Hs.set(Calendar.MINUTE,0);
      hoy0Hs.set(Calendar.SECOND,0);
      hoy0Hs.set(Calendar.MILLISECOND,0);

      // With minchautent 0 and maxdiasinact 365, a dvautent of 60 passes and 400 fails. A fecinic
      // dated yesterday or after fecfin is also rejected. feccrd, maxlogfal and login_unlock_time
      // are not checked here.
      if(!(fecinic.getTimeInMillis()>=hoy0Hs.getTimeInMillis() && fecinic.getTimeInMillis()<=fecfin.getTimeInMillis()
				&& dvautent>=minchautent && dvautent<=maxdiasinact))
	     throw new MCRSystemException("InvalidUserData");
    
    this.fecinic=fecinic;
    this.fecfin=fecfin;
    this.feccrd=feccrd;
    this.dvautent=dvautent;
    this.minchautent=minchautent;
    this.maxdiasinact=maxdiasinact;
    this.maxlogfal=maxlogfal;
    this.login_unlock_time=login_unlock_time;
    this.hautent=hautent;
    this.hlogin=hlog;
    
    this.tusr= new TipoUsr(tipoUsr);
    
    // Any earlier ACL is replaced by a fresh ACL.
    acl=new ACL();
    
    return this;
  }

  public DatosCta nuevacta(int datoscta_oid)  throws Exception {
    this.datoscta_oid=datoscta_oid;
    retr();
    return this;
  }

  void retr() {
    
    final String SQL="select * from datos_cta where datoscta_oid="+datoscta_oid;
  
    DBConnectionManager dbConnectionManager = null;
    Connection conn                         = null;
    Statement stm                           = null;
    ResultSet rs                            = null;
    Transaction tran                        = null;
    boolean in_transaction                  = false;
  
    logger.debug("RETR");
    try {
      dbConnectionManager = DBConnectionManager.getInstance();
      conn  = dbConnectionManager.getConnection(DATABASE_SEGWEB);
      stm= conn.createStatement();
    }
    catch (SQLException e) {
      logger.error("Error: ",e);
      Libera.liberabase(dbConnectionManager,conn,stm,rs);
      throw new MCRSystemException("Error code 129", e);
    }
   
    logger.debug("GETCONN OK");
    
    try {
      tran=new Transaction();
      tran.begin(conn);
      in_transaction=true;
      rs=stm.executeQuery(SQL);
      rs.next();
      datoscta_oid=rs.getInt("datoscta_oid");
      // setTime mutates the existing Calendar objects, so Calendars passed in earlier through
      // setters or the constructor change as well.
      fecinic.setTime(rs.getDate("fecinic"));
      fecfin.setTime(rs.getDate("fecfin"));
       feccrd.setTime(rs.getDate("feccrd"));
      dvautent=rs.getInt("dvautent");
      minchautent=rs.getInt("minchautent");
      maxdiasinact=rs.getInt("maxdiasinact");
      maxlogfal=rs.getInt("maxlogfal");
      login_unlock_time=rs.getInt("login_unlock_time");
      hautent= new HAutent();
      hlogin= new HLogin(rs.getTimestamp("last_suc"),rs.getTimestamp("last_unsuc"),rs.getInt("clogfal"),rs.getTimestamp("last_login_lock"));
      acl= new ACL(rs.getInt("default_acl_oid"));
      tusr= new TipoUsr(rs.getInt("tusr"));
      tran.commit();
      in_transaction=false;
      
    }
    catch (SQLException e) {
    throw new MCRSystemException("Error code 130", e);
     
    }
    catch (Exception e) {
      throw new MCRSystemException("Error code 130", e);
    }
    finally {
      if(in_transaction){
        try
        {
          tran.rollback();
        }
        catch (RolledBackException e)
        {
          // An exception thrown here replaces any exception already propagating from the try
          // block.
          throw new MCRSystemException("Error code 130", e);
        }
      }
      Libera.liberabase(dbConnectionManager,conn,stm,rs);
    }

  }

	int save() {


	// A timestamp of 0 (the epoch) counts as a missing date.
	if (fecinic.getTimeInMillis()==0 || fecfin.getTimeInMillis()==0 || dvautent<=0 || minchautent<=-1 || maxdiasinact<=0 || maxlogfal<=0)
		throw new MCRSystemException("Codigo de error : 170 - Falta completar datos obligatorios");

	DBConnectionManager dbConnectionManager = null;
	Connection conn = null;
	Statement stm = null;
	ResultSet rs = null;
	Transaction tran = null;
	boolean in_transaction = false;

	try {
		dbConnectionManager = DBConnectionManager.getInstance();
		conn = dbConnectionManager.getConnection(DATABASE_SEGWEB);
		stm = conn.createStatement();
	}
	catch (SQLException e) {
		logger.error("Error: ",e);
		Libera.liberabase(dbConnectionManager,conn,stm,rs);
		throw new MCRSystemException("Codigo de error : 132", e );
	}
	try {
		tran=new Transaction();
		tran.begin(conn);
		in_transaction=true;
		String SQL;
		// Dates are written with seconds; retr reads the login history back with its time.
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		synchronized (DatosCta.class) { // one new oid at a time: max+1 and its insert commit together
		if (!update) {
			// MAX over an empty table is SQL NULL and getInt returns 0 for it, so the first
			// account gets oid 1; if the highest is 41, the new one gets 42.
			rs=stm.executeQuery("select max(datoscta_oid) from datos_cta");
			rs.next();
			datoscta_oid=rs.getInt(1)+1;
			SQL = "insert into datos_cta (datoscta_oid, fecinic, fecfin, feccrd, last_suc, last_unsuc, clogfal, dvautent, minchautent, maxdiasinact, maxlogfal, default_acl_oid, tusr, login_unlock_time, last_login_lock) values ("+datoscta_oid+", "
				+"'"+formatter.format(fecinic.getTime())+"'"+", "
				+"'"+formatter.format(fecfin.getTime())+"'"+", "
				+"'"+formatter.format(feccrd.getTime())+"'"+", "
				+"'"+formatter.format(hlogin.lastsuc.getTime())+"'"+", "
				+"'"+formatter.format(hlogin.lastunsuc.getTime())+"'"+", "
				+hlogin.clogfal+", "
				+dvautent+", "
				+minchautent+", "
				+maxdiasinact+", "
				+maxlogfal+", "
				+acl.acl_oid+", "
				+tusr.tipoUsr+", "
				+login_unlock_time+", "
				+"'"+formatter.format(hlogin.last_login_lock.getTime())+"'"+") ";
		}
		else {
			// The update targets the oid held by this instance, so it must come from retr or an
			// earlier save.
			SQL = "update datos_cta set fecinic="+"'"+formatter.format(fecinic.getTime())+"'"
				+", fecfin="+"'"+formatter.format(fecfin.getTime())+"'"
				+", feccrd="+"'"+formatter.format(feccrd.getTime())+"'"
				+", last_suc="+"'"+formatter.format(hlogin.lastsuc.getTime())+"'"
				+", last_unsuc="+"'"+formatter.format(hlogin.lastunsuc.getTime())+"'"
				+", clogfal="+hlogin.clogfal
				+", dvautent="+dvautent
				+", minchautent="+minchautent
				+", maxdiasinact="+maxdiasinact
				+", maxlogfal="+maxlogfal
				+", default_acl_oid="+acl.acl_oid
				+", tusr= "+tusr.tipoUsr
				+", login_unlock_time= "+login_unlock_time
				+", last_login_lock= "+"'"+formatter.format(hlogin.last_login_lock.getTime())+"'"
				+" where datoscta_oid="+datoscta_oid;
		}
		
		stm.execute(SQL);
		tran.commit();
		in_transaction=false;
		}
	}
	catch (SQLException e) {
		throw new MCRSystemException("Codigo de error : 133", e);
	}
	finally {
		if (in_transaction) {
			try {
			    tran.rollback();
			}
			catch (RolledBackException e) {
			    throw new MCRSystemException("RolledBackException",e);
			}
		}
		Libera.liberabase(dbConnectionManager,conn,stm,rs);
	}
	// Returns the oid that was inserted or updated, so after an insert the caller learns the new
	// key.
	return datoscta_oid;
	}


    void retr(int datoscta_oid) {
	this.datoscta_oid=datoscta_oid;
	retr();
    }


    public void update() {
	// Every later save() on this instance also updates instead of inserting.
	update=true;
	save();
    }

    public DatosCta setacl(ACL acl) {
	this.acl=acl;
	return this;
    }

    /**
     * The setters do no validation, so a start date set here skips the today and end-date checks
     * done in nuevacta.
     */
    public DatosCta setfecinic(Calendar fcinic) {
	fecinic=fcinic;
	return this;
    }

    public DatosCta setfecfin(Calendar fecfin) {
	this.fecfin=fecfin;
	return this;
    }

    public DatosCta setfeccrd(Calendar feccrd) {
	this.feccrd=feccrd;
	return this;
    }



    public DatosCta settusr(TipoUsr tipoUsr) {
	tusr=tipoUsr;
	return this;
    }

    public DatosCta sethlogin(HLogin hlogin) {
		this.hlogin=hlogin;
    	return this;
 	}

	public DatosCta sethaut(HAutent hautent ){
		this.hautent=hautent;
		return this;
	}




	public Calendar fecinic() {return fecinic;}

	public Calendar fecfin() {return fecfin;}

    public Calendar feccrd() {return feccrd;}


    public int dvautent() {return dvautent;}

    public int minchautent() {return minchautent;}


    public int login_unlock_time() {
      return login_unlock_time;
    }


  	/**
  	 * Always reports false, whatever the account data.
  	 */
  	public boolean change_autent() {return false;}

    public int maxlogfal() {return maxlogfal;}

    public TipoUsr tusr() {return tusr;}

    public int maxdiasinact() {return maxdiasinact;}

    public ACL acl() {return acl;}

  public HLogin hlogin(){return hlogin;}

  public HAutent hautent() {return hautent;}

  public int datoscta_oid(){return datoscta_oid;}

}
