/*
 * Parses one rule of the form ip/maskbits=location and tests whether an IPv4 address falls inside
 * that network. The address and the mask are kept as 32-bit values in longs, and aplicar returns
 * the location on a match and an empty string otherwise.
 */
package mcr.seguridadweb.filter;

import java.text.DecimalFormat;

public class Regla {
	private String ip;
	private long ipLong;
	private String mascara;
	private long mascaraLong;
	private String localizacion;
	
	public Regla(String s) throws Exception {
		if (s == null) {
			throw new Exception("Error parseando regla: regla nula ");
		}
		String[] aux = s.split("=");
		if (aux.length != 2) {
			throw new Exception("Error parseando regla: " + s);
		}
		String dirMasc = aux[0];
		String[] aux2 = dirMasc.split("/");
		if (aux2.length != 2) {
			throw new Exception("Error parseando regla: " + s);
		} else {
			//	Ip
			setIp(aux2[0]);
			setIpLong(toIpLong(getIp()));
			
			//	Mascara
			setMascara(aux2[1]);
			String mascAux = "";
			// A mask of n bits is n ones followed by 32-n zeros; for example, 24 gives 4294967040,
			// which is 255.255.255.0.
			for (int i = 0; i < Integer.parseInt(getMascara()); i++) {
				mascAux += "1";
			}
			for (int i = 0; i < 32 - Integer.parseInt(getMascara()); i++) {
				mascAux += "0";
			}
			setMascaraLong(Long.parseLong(mascAux, 2));

			//	Localizacion
			setLocalizacion(aux[1]);
		}
	}

	/**
	 * @param IPDotDecimal
	 * @return
	 */
	private long toIpLong(String IPDotDecimal) {
		String[] aux3 = IPDotDecimal.replace('.', ':').split(":");
		String auxIp = "";
		DecimalFormat f = new DecimalFormat("00000000");
		for (int i = 0; i < aux3.length; i++) {
			auxIp += f.format(Integer.parseInt(Integer.toBinaryString(Integer.parseInt(aux3[i]))));
		}
		return Long.parseLong(auxIp, 2);
	}
	
	public String aplicar(String ipEnt) {
		String ret = "";
		long ipEntLong = toIpLong(ipEnt);
		if ((ipEntLong & getMascaraLong()) == (getIpLong() & getMascaraLong())) {
			ret = getLocalizacion();
		}
		return ret;
		
	}
	
	public String getIp() {
		return ip;
	}

	public String getLocalizacion() {
		return localizacion;
	}

	public String getMascara() {
		return mascara;
	}

	public void setIp(String string) {
		ip = string;
	}

	private void setLocalizacion(String string) {
		localizacion = string;
	}

	public void setMascara(String string) {
		mascara = string;
	}

	public long getIpLong() {
		return ipLong;
	}

	private void setIpLong(long l) {
		ipLong = l;
	}

	public long getMascaraLong() {
		return mascaraLong;
	}

	private void setMascaraLong(long l) {
		mascaraLong = l;
	}

}
