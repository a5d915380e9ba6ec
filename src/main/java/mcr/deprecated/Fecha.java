/*
 * Wraps a mutable java.util.Date and provides construction from ddmmaaaa or aaaammdd integers or
 * dd-MM-yyyy text, calendar arithmetic, comparisons and formatting for SQL text and logs. Every
 * getter and setter works on the single date field through the legacy Date accessors, converting
 * to a 1-12 month and a four-digit year on read. Instances built from a Date or from another Fecha
 * share that Date object, so in-place setters such as setDiaNro or setFecha(int,int,int) are seen
 * by every holder, while add and addSegundos install a fresh Date. The yyyymmdd integer from
 * toIntRelativity is what the queries in Importes and Prorrogas compare against.
 */
package mcr.deprecated;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Fecha implements java.io.Serializable
{
    private static final long serialVersionUID = -1632592453565430735L;

    /**
     * Starts at the epoch instant so the int constructors can copy day, month and year into an
     * existing object; the no-argument constructor leaves it there.
     */
    private java.util.Date date = new java.util.Date(0);

    public Fecha() {
    }

    public Fecha(java.util.Date d)
    {
        setFecha(d);
    }

    public Fecha(Fecha d)
    {
        setFecha(d.getFecha());
    }
    
	/**
	 * Expects dd-MM-yyyy text such as "15-03-2024"; parsing goes through string2Fecha, so
	 * unparseable text leaves date null.
	 */
	public Fecha(String fecha) {
		this.date = string2Fecha(fecha).getDate();
	}

    //por defecto el formato
    //    es ddmmaaaa
    public Fecha(int d) throws Exception
    {
        //verifica formato de la fecha
        String dS = Integer.toString(d);
        int lon = dS.length();
        // Lengths 2 to 6 are rejected; a one-digit value such as 0 falls through to the fixed
        // default 01/01/1900, and a seven-digit value is taken as dmmaaaa.
        if (lon < 7 && lon > 1) throw new Exception("Formato de fecha invalido. Debe ser 'ddmmaaaa' o dmmaaaa.");

        // Padding gives the value the fixed ddmmaaaa layout the substrings below assume, e.g.
        // 1032024 becomes 01032024, giving day 01, month 03, year 2024.
        if (lon == 7) dS = "0"+dS;
        int dia, mes, anio;
        if (lon == 1)
        {
            dia = 1;
            mes = 1;
            anio = 1900;
        }
        else {
            anio = Integer.parseInt( dS.substring( 4 ) );
            mes = Integer.parseInt( dS.substring( 2, 4 ) );
            dia = Integer.parseInt( dS.substring( 0, 2 ) );
        }
        // Only bounds day to 1-31 and month to 1-12; a day past the end of a shorter month, such
        // as 31 in April, passes here and Date's lenient constructor rolls it into the following
        // month.
        if (dia < 1 || dia > 31 || mes < 1 || mes > 12) throw new Exception("Formato de fecha invalido: d\u00eda y/o mes.");

       // Date's constructor takes a 0-based month and a year offset from 1900, hence the
       // adjustments; the resulting fields are then copied into date and the time of day is
       // zeroed.
       mes--; anio-=1900;
       java.util.Date aux = new java.util.Date(anio, mes, dia);
       date.setDate(aux.getDate());
       date.setMonth(aux.getMonth());
       date.setYear(aux.getYear());
       date.setHours(0);date.setMinutes(0);date.setSeconds(0);
    }
    
    //formato puede ser
    //    'ddmmaaaa' o 'dmmaaaa' o 'aaaammdd'
    public Fecha(int d, String formato) throws Exception
    {
        String dS = Integer.toString(d);
        
        int dia = 1, mes = 1, anio = 1900;
        
        //verifica formato de la fecha
        int lon = dS.length();
        // Unlike the one-argument constructor, this also rejects values longer than eight digits.
        if ((lon < 7 && lon > 1) || lon > 8 ) throw new Exception("Formato de fecha invalido. Debe ser 'ddmmaaaa' o 'dmmaaaa' o 'aaaammdd'.");

        if (lon == 1)
        {
            dia = 1;
            mes = 1;
            anio = 1900;
        }
        else {
	        // The format is matched case-insensitively after trimming; any other format string
	        // leaves the 01/01/1900 defaults in place.
	        if (formato.toLowerCase().trim().equals("ddmmaaaa")) {
		        if (lon == 7) dS = "0"+dS;
	            anio = Integer.parseInt( dS.substring( 4 ) );
		        mes = Integer.parseInt( dS.substring( 2, 4 ) );
		        dia = Integer.parseInt( dS.substring( 0, 2 ) );
	        } 
	        // For aaaammdd no padding is applied: 20240315 yields year 2024, month 03, day 15.
	        if (formato.toLowerCase().trim().equals("aaaammdd")) {
	            anio = Integer.parseInt( dS.substring( 0, 4 ) );
		        mes = Integer.parseInt( dS.substring( 4, 6 ) );
		        dia = Integer.parseInt( dS.substring( 6 ) );
	        } 
            

        }
        if (dia < 1 || dia > 31 || mes < 1 || mes > 12) throw new Exception("Formato de fecha invalido: d\u00eda y/o mes.");

       mes--; anio-=1900;
       java.util.Date aux = new java.util.Date(anio, mes, dia);
       date.setDate(aux.getDate());
       date.setMonth(aux.getMonth());
       date.setYear(aux.getYear());
       date.setHours(0);date.setMinutes(0);date.setSeconds(0);
    }

    public Fecha setNow()
    {
        date.setTime(System.currentTimeMillis());
        return this;
    }
    /**
     * Copies today's calendar date from the current time and sets hours, minutes and seconds to
     * zero in the default time zone.
     */
    public Fecha setHoy0hs()
    {
        java.util.Date aux = new java.util.Date(System.currentTimeMillis());
        date.setDate(aux.getDate());
        date.setMonth(aux.getMonth());
        date.setYear(aux.getYear());
        date.setHours(0);date.setMinutes(0);date.setSeconds(0);
        return this;
    }

    /**
     * Changes only the day of month on the shared Date; out-of-range values roll into neighbouring
     * months under Date's lenient rules.
     */
    public Fecha setDiaNro(int n)
    {
        date.setDate(n);
        return this;
    }

    /**
     * Stores the reference without copying, so later in-place changes through this Fecha also
     * change the caller's Date and vice versa.
     */
    public void setFecha(java.util.Date d)
    {
        date = d;
    }

    /**
     * Uses Date's raw field conventions, unlike the getters: mes is 0-based and anio counts years
     * since 1900, so 15 March 2024 is setFecha(15, 2, 124).
     */
    public void setFecha(int dia, int mes, int anio)
    {
        date.setDate(dia);
        date.setMonth(mes);
        date.setYear(anio);
        date.setHours(0);date.setMinutes(0);date.setSeconds(0);
    }

    /**
     * Moves to the last day of the current month, e.g. 10/02/2024 becomes 29/02/2024.
     */
    public void setUltDia()
    {
        setDiaNro( getUltDia() );
    }
    public void setFecha(Fecha d)
    {
        setFecha(d.getFecha());
    }

    public java.util.Date getFecha()
    {
        return date;
    }

    public long getFechaTS()
    {
        return date.getTime();        
    }

    public int getDia()
    {
        return date.getDate();
    }
    
    /**
     * Month lengths are keyed on the 1-based getMes; February's length depends on esBisiesto for
     * the stored year.
     */
    public int getUltDia()
    {
        int ret;
        switch (getMes())
        {
            case 1: case 3: case 5: case 7: case 8: case 10: case 12: ret = 31;break;
            case 4: case 6: case 9: case 11: ret = 30; break;
            case 2: if (esBisiesto()) ret = 29;
                     else ret = 28; break;
            default: ret = -1;break;
        }
        return ret;
    }

    public int getMes()
    {
        return date.getMonth() + 1;
    }

    public int getAnio()
    {
        return date.getYear() + 1900;
    }
    
    public int getHora()
    {
        return date.getHours();
    }
    public int getMinutos()
    {
        return date.getMinutes();
    }
    public int getSegundos()
    {
        return date.getSeconds();
    }

    /**
     * Applies the Gregorian rule by testing whether float quotients are whole: divisible by 4 and
     * not by 100, or divisible by 400, so 2024 and 2000 are leap years and 1900 is not.
     */
    public boolean esBisiesto ( )
    {
        float resultado = new Float(getAnio()).floatValue() / 4;
        if (java.lang.Math.floor(resultado) == resultado) {
            resultado = new Float(getAnio()).floatValue() / 100;
            if (java.lang.Math.floor(resultado) == resultado) {
                resultado = new Float(getAnio()).floatValue() / 400;
                if (java.lang.Math.floor(resultado) == resultado) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }
        return false;
    }
    /**
     * Same rule for an arbitrary year; sumarMes uses it for the target year rather than the
     * current one.
     */
    public boolean esBisiesto ( int p_anio )
    {
        float resultado = new Float(p_anio ).floatValue() / 4;
        if (java.lang.Math.floor(resultado) == resultado) {
            resultado = new Float(p_anio).floatValue() / 100;
            if (java.lang.Math.floor(resultado) == resultado) {
                resultado = new Float(p_anio).floatValue() / 400;
                if (java.lang.Math.floor(resultado) == resultado) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a new Fecha and leaves this one unchanged, keeping the time of day. The day is set
     * to 1 before adding months so Calendar cannot spill into the next month; the original day is
     * then clamped to the target month, so 31/01/2024 plus one month gives 29/02/2024 and
     * 31/03/2024 plus one gives 30/04/2024.
     */
    public Fecha sumarMes( int cant_meses ) {
        Calendar cal = new GregorianCalendar();
        cal.setTime(date); cal.set(Calendar.DATE, 1);
        cal.add(Calendar.MONTH, cant_meses);
        int d_mes = cal.get(Calendar.MONTH) + 1;
        int d_anio = cal.get(Calendar.YEAR);
        int p_dia = getDia();
        int d_dia = p_dia;
        if (p_dia == 31 && (d_mes == 4 || d_mes == 6 || d_mes == 9 || d_mes == 11)) {
            d_dia = 30;
        }
        if (p_dia >= 29 && d_mes == 2) {
            if (esBisiesto(d_anio)) {
                d_dia = 29;
            }
            else {
                d_dia = 28;
            }
        }
        cal.set(Calendar.DATE, d_dia);
        return new Fecha(cal.getTime());
    }

    /**
     * Each toDB method returns a single-quoted SQL literal for concatenation into query text, or
     * the bare word null when no date is set.
     */
    public String toDB_date()
    {
        if (date == null) return "null";
        java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd");
        return "'" + formatter.format(date) + "'";
    }
    public String toDB_dateMDA()
    {
        if (date == null) return "null";
        java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("MM/dd/yyyy");
        return "'" + formatter.format(date) + "'";
    }
    public String toDB_YtoM()
    {
        if (date == null) return "null";
        java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
        return "'" + formatter.format(date) + "'";
    }
    public String toDB_YtoS()
    {
        if (date == null) return "null";
        java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return "'" + formatter.format(date) + "'";
    }

    public String toDB_HtoS()
    {
        if (date == null) return "null";
        java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("HH:mm:ss");
        return "'" + formatter.format(date) + "'";
    }

    public String logFecha()
    {
        if (date == null) return "null";
        java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(date);
    }

    /**
     * Computes this minus d in whole days, truncating toward zero, so a 36-hour gap gives 1, or -1
     * if d is later.
     */
    public int cuantosDias(Fecha d)
    {
        double dif_milisegundos = this.getFechaTS() - d.getFechaTS();
        int dif_dias = (int)(dif_milisegundos/(1000.0*60*60*24));
        return dif_dias;
    }

    //fecha como entero aaaammdd
    public int toIntRelativity()
    {
        // 15/03/2024 becomes 20240315, so integer order matches date order.
        return getAnio()*10000+getMes()*100+getDia();
    }

    //hora como entero hhmmss00
    public int toHoraRelativity()
    {
         // 14:05:09 becomes 14050900; the last two digits are always zero.
         return getHora()*1000000+getMinutos()*10000+getSegundos()*100;
    }

    public void add(int amount)
    {
        // Shifts by whole 24-hour days in milliseconds and installs a new Date, so Fecha objects
        // sharing the previous Date are not moved; the long literal keeps the product from
        // overflowing int.
        setFecha(new Date(getFecha().getTime()+amount*86400L*1000));
    }

    public void addSegundos(int amount)
    {
        setFecha( new Date( getFecha().getTime()+(amount*1000L) ) );
    }

    /**
     * The sign is f minus this, the opposite of cuantosDias; the result is truncated to whole
     * seconds and cast to int.
     */
    public int cuantosSegundos(Fecha f)
    {
        return (int)((f.getFecha().getTime() - date.getTime())/1000);
    }

    /**
     * Returns only the sign of the millisecond difference, so large gaps cannot overflow the int
     * result.
     */
    public int compareToMilis(Fecha f) {
        long diff = date.getTime() - f.getFecha().getTime();
        if (diff > 0)
            return 1;
        else if (diff < 0)
            return -1;
        else
            return 0;
    }

    /**
     * Produces dd/MM/yyyy HH:mm:ss with two-digit padding on every field except the year.
     */
    public String toString()
    {
        NumberFormat form = new DecimalFormat("00");
        return ( form.format(getDia()) + "/" + form.format(getMes()) + "/" + getAnio() + " " + form.format(getHora()) + ":" + form.format(getMinutos()) + ":" + form.format(getSegundos()) );
    }


	public boolean antes(Fecha fecha) {
		return this.date.before(fecha.getDate());
	}

	public boolean despues(Fecha fecha) {
		return this.date.after(fecha.getDate());
	}
	
	/**
	 * Overloads rather than overrides Object.equals, so it is chosen only when the argument's
	 * static type is Fecha; equals(Object) and hashCode keep their inherited behaviour.
	 */
	public boolean equals(Fecha fecha) {
		return this.date.equals(fecha.getDate());
	}

	/**
	 * @return Returns the date.
	 */
	public java.util.Date getDate() {
		return date;
	}
	/**
	 * @param date The date to set.
	 */
	public void setDate(java.util.Date date) {
		this.date = date;
	}
	
	/**
	 * Parses dd-MM-yyyy leniently in the default time zone; a failure is printed and yields a
	 * Fecha whose date is null, for which the toDB methods and logFecha return the text null.
	 */
	public static Fecha string2Fecha(String fecha) {
		java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("dd-MM-yyyy");
		java.util.Date date = null;
		try {
			date = formatter.parse(fecha);
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
		return new Fecha(date);
	} 

}
