/*
 * Declares paged retrieval of items of type T: fetching a range, splitting it into pages, moving
 * to a page and reporting totals.
 */
package ar.gov.lanrodor.util;

import java.util.List;

public interface Buscador<T> {

	List<T> buscarItems(int desde, int cantidad);
	
	List<List<T>> buscarPaginas(int nroPaginaInicio, int tamanioPagina, int cantPaginas);
	
	void irAPagina(int nroPagina, List<T> itemsPagina);
	
	int getCantTotalItems();
	
	int getCantTotalPaginas();
	
}
