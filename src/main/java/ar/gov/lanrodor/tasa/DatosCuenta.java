/*
 * Wraps a map of account values, filled from the first register of a File2Table or one key at a
 * time through put.
 */
package ar.gov.lanrodor.tasa;

import java.util.HashMap;

import mcr.utils.nexo.File2Table;
import mcr.utils.nexo.File2TableRegister;

public class DatosCuenta {
	private HashMap dc=new HashMap();
	
	
	/**
	 * A null or empty table leaves the map empty, and only register 0 is copied; any later
	 * registers are ignored.
	 */
	public DatosCuenta(File2Table table) {
		if(table!=null && table.isEmpty()==false){
			File2TableRegister ftr=table.getRegister(0);
			dc.putAll(ftr.getRegister());
		}
	}
	
	public DatosCuenta() {
	}	
	
	
	public void put(String key,Object valor){
		this.dc.put(key,valor);
	}
	
	public Object get(String key){
		return this.dc.get(key);
	}
	
}
