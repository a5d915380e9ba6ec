/*
 * Collects the rows of one account as HashMaps in renglones_sin_agrupar, either mapped from a
 * File2TableRegister or added as given. grupo is a second Vector that clone copies alongside it.
 */
package ar.gov.lanrodor.tasa;

import java.util.HashMap;
import java.util.Vector;

import mcr.deprecated.Fecha;
import mcr.utils.nexo.File2TableRegister;

public class DatosReconfeccion implements Cloneable {
	public String cuenta;

	public Vector renglones_sin_agrupar = new Vector();
	public Vector grupo = new Vector() ;

	/**
	 * A missing or non-numeric amount, periodo or fec_vto makes a parse throw, and the row is then
	 * not added.
	 */
	public void insertRenglon(File2TableRegister reg) throws Exception {
		HashMap renglon = new HashMap();

		renglon.put("sistema",reg.getValue("sistema"));
		renglon.put("anio",reg.getValue("anio"));
		renglon.put("periodo",new Integer(reg.getValue("periodo")));
		renglon.put("ajuste",reg.getValue("resto"));

		// Amounts are read as strings scaled by 100: importe4 "1500" and importe5 "10000" give
		// importe = 100.0 - 15.0 = 85.0 and recargo 15.0.
		double importe4 = Double.parseDouble(reg.getValue("importe4")) / 100.0;
		double importe5 = Double.parseDouble(reg.getValue("importe5")) / 100.0 ;
		double importe = importe5 - importe4;

		renglon.put("importe",new Float(importe));
		renglon.put("recargo",new Float(Float.parseFloat(reg.getValue("importe4")) / 100));
		renglon.put("recargoOriginal",new Float(Float.parseFloat(reg.getValue("importe4")) / 100));
		renglon.put("descuento",new Double("0"));
		renglon.put("fec_vto_orig",new Fecha(Integer.parseInt(reg.getValue("fec_vto")),"ddmmaaaa"));

		renglon.put("tasa",new Float(Float.parseFloat(reg.getValue("importe2")) / 100));
		renglon.put("sobretasa",new Float(Float.parseFloat(reg.getValue("importe3")) / 100));
		renglon.put("contribucion",new Float(Float.parseFloat(reg.getValue("importe1")) / 100));
		renglon.put("cap",new Float(Float.parseFloat(reg.getValue("importe6")) / 100));

		renglon.put("nroproc", reg.getValue("nro-proc"));
		renglon.put("nombreproc", reg.getValue("nombre-proc"));
		renglon.put("domiproc", reg.getValue("domi-proc"));

		double importe7 = Double.parseDouble(reg.getValue("importe7")) / 100.0;
		// total_act is importe4 less importe7, so importe4 "1500" with importe7 "500" gives 10.0.
		double total_act = importe4 - importe7	;



		renglon.put("cap",new Float(Float.parseFloat(reg.getValue("importe6")) / 100));
		renglon.put("importe7", new Float(Float.parseFloat(reg.getValue("importe7")) / 100 ));
		renglon.put("importe4", new Float(Float.parseFloat(reg.getValue("importe4")) / 100));

		renglon.put("total_act", new Float( total_act ));



		this.renglones_sin_agrupar.add(renglon);
	}

	public void insertRenglon(HashMap h) throws Exception {
		this.renglones_sin_agrupar.add(h);
	}	

	/**
	 * The copy gets its own Vectors, so adding or removing rows in it leaves the original
	 * unchanged, but both share the same row maps.
	 */
	public Object clone(){
		
		DatosReconfeccion o=null;
		try{
			o=(DatosReconfeccion)super.clone();
			o.renglones_sin_agrupar = (Vector)o.renglones_sin_agrupar.clone();
			o.grupo = (Vector)o.grupo.clone();
		}catch(CloneNotSupportedException e){
			System.err.println("No se puede clonar el objeto");
		}
		return o;
	}	
}
