/*
 * Leaves item retrieval to subclasses and builds the pages from a single buscarItems call. Moving
 * to a page does nothing here, and both totals return 0.
 */
package ar.gov.lanrodor.util;

import java.util.ArrayList;
import java.util.List;

public abstract class BuscadorAbstracto<T> implements Buscador<T> {

	public abstract List<T> buscarItems(int desde, int cantidad);

	public List<List<T>> buscarPaginas(int desde, int tamanioPagina,
			int cantPaginas) {
		List<List<T>> paginas = new ArrayList<List<T>>();

		// Asks for one page more than cantPaginas: size 10 with 3 pages requests 40 items from
		// offset desde, giving up to four pages, the last possibly short.
		List<T> items = this.buscarItems(desde, tamanioPagina * (cantPaginas+1));

		List<T> pagina = null;

		for (int i = 0; i < items.size(); i++) {
			if (i % tamanioPagina == 0) {
				pagina = new ArrayList<T>();
				paginas.add(pagina);
			}

			pagina.add(items.get(i));
		}

		return paginas;
	}

	public void irAPagina(int nroPagina, List<T> itemsPagina) {

	}

	public int getCantTotalItems() {
		return 0;
	}

	public int getCantTotalPaginas() {
		return 0;
	}

}
