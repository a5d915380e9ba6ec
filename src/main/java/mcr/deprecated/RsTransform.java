/*
 * Turns JDBC result rows into lists of HashMaps keyed by column name, with the raw column objects
 * as values. The paged variants need a scrollable ResultSet because they move with last and
 * absolute, and they put a header map first; getRsHash only exposes that same list as an iterator.
 */
package mcr.deprecated;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class RsTransform {

	/**
	 * Reads forward from the current position to the end and adds no header; a column name
	 * repeated in the select keeps only its last value.
	 */
	public ArrayList getRsArrayListSinPag(ResultSet rs) throws Exception {
		ArrayList arreglo = new ArrayList();
		ResultSetMetaData meta = rs.getMetaData();
		int columnas = meta.getColumnCount();
		HashMap info = null;
		while (rs.next()) {
			info = new HashMap();
			for (int j = 1; j <= columnas; j++) {
				info.put(meta.getColumnName(j), rs.getObject(j));
			}
			arreglo.add(info);
		}
		return arreglo;
	}

	public ArrayList getRsArrayList(
		ResultSet rs,
		int regxpag,
		int nropag)
		throws Exception {

		ArrayList arreglo = new ArrayList();
		// Both zero means all rows; otherwise both must be positive.
		if (!(regxpag == 0 && nropag == 0)) {
			if (!(regxpag > 0 && nropag > 0)) {
				throw new Exception("Error en los parametros de getRsHash.");
			}
		}

		if (rs == null)
			throw new Exception("Error en acceso a base de datos.");
		
		// An empty result skips everything and returns an empty list, without the header map.
		if (rs.last()) {
			int filas = rs.getRow();
			// First row of the page: with 10 per page, page 3 starts at row 21, and for 25 rows it
			// holds rows 21 to 25, the loop stopping when next fails; in unpaged mode this is row
			// 1.
			int param = regxpag * (nropag - 1) + 1;
			if (filas != 0 && param > filas)
				throw new Exception("Pagina Incorrecta");

			rs.absolute(param);
			ResultSetMetaData meta = rs.getMetaData();
			int columnas = meta.getColumnCount();
			int max = (regxpag == 0) ? filas : regxpag;

			// The header stores regxpag and the total row count as strings.
			HashMap info = new HashMap();
			info.put("regxpag", new Integer(regxpag).toString());
			info.put("filas", new Integer(filas).toString());
			arreglo.add(info);

			for (int i = 1; i <= max; i++) {
				info = new HashMap();
				for (int j = 1; j <= columnas; j++) {
					info.put(meta.getColumnName(j), rs.getObject(j));
				}
				arreglo.add(info);
				if (!rs.next())
					break;
			}

		}
		return arreglo;
	}

	public ArrayList getRsArrayList(ResultSet rs) throws Exception {
		return getRsArrayList(rs, 0, 0);
	}

	public Iterator getRsHash(
		ResultSet rs,
		int regxpag,
		int nropag)
		throws Exception {

		ArrayList arreglo = getRsArrayList(rs, regxpag, nropag);
		return arreglo.iterator();

	}

	public Iterator getRsHash(ResultSet rs) throws Exception {
		return getRsHash(rs, 0, 0);
	}

}
