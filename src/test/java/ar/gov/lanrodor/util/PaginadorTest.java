/*
 * Drives Paginador over a BuscadorNumeros that serves the integers 1 to total. The tests check
 * which items each page gets and which page numbers, page sets and navigation flags the paginator
 * reports. The searcher stores the last page pushed to it in mostrada, so the tests can see what
 * irAPagina delivered.
 */
package ar.gov.lanrodor.util;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PaginadorTest {

	/** Un buscador de un llamador: los numeros 1..total, desde es 1 el primero. */
	static class BuscadorNumeros extends BuscadorAbstracto<Integer> {
		int total;
		List<Integer> mostrada;

		BuscadorNumeros(int total) {
			this.total = total;
		}

		/**
		 * Returns the items desde through desde+cantidad-1, cut off at total. With desde 21,
		 * cantidad 5 and total 25 that is 21..25; with total 0 it is an empty list.
		 */
		public List<Integer> buscarItems(int desde, int cantidad) {
			List<Integer> items = new ArrayList<Integer>();
			for (int i = desde; i < desde + cantidad && i <= total; i++)
				items.add(i);
			return items;
		}

		/**
		 * Keeps the page the paginator hands over. Paginador already calls this once while it is
		 * being built, which the first assertion after construction relies on.
		 */
		public void irAPagina(int nroPagina, List<Integer> itemsPagina) {
			mostrada = itemsPagina;
		}
	}

	@Test
	public void avanzaRetrocedeYVaAPagina() {
		BuscadorNumeros b = new BuscadorNumeros(25);
		// The assertions bear out five items per page and two page numbers per set. So 25 items
		// make pages 1..5, grouped as {1,2}, {3,4} and {5}.
		Paginador<Integer> p = new Paginador<Integer>(b, "prueba", 2, 5);
		assertEquals(Arrays.asList(1, 2, 3, 4, 5), b.mostrada);
		assertArrayEquals(new int[] { 1, 2 }, p.getNrosPaginasActuales());
		assertFalse(p.isIrAtrasHabilitado());
		assertTrue(p.isIrAdelanteHabilitado());
		assertEquals(3, p.getNroPaginaSiguienteNoMostrada());

		p.irAPagina(2);
		assertEquals(Arrays.asList(6, 7, 8, 9, 10), p.getItemsPaginaActual());

		p.irAdelante();
		assertEquals(3, p.getNroPaginaActual());
		assertEquals(Arrays.asList(11, 12, 13, 14, 15), b.mostrada);
		// Page 3 opens the second set {3,4}, so going back is enabled from here.
		assertEquals(2, p.getConjuntoDePaginasActual());
		assertTrue(p.isIrAtrasHabilitado());

		p.irAdelante();
		// Page 5 stands alone in the last set because 25 items fill exactly five pages.
		assertArrayEquals(new int[] { 5 }, p.getNrosPaginasActuales());
		assertFalse(p.isIrAdelanteHabilitado());
		assertEquals(Arrays.asList(21, 22, 23, 24, 25), b.mostrada);

		p.irAtras();
		assertEquals(4, p.getNroPaginaActual());
		assertEquals(Arrays.asList(16, 17, 18, 19, 20), b.mostrada);
	}

	@Test
	public void sinResultadosDaPaginaVacia() {
		BuscadorNumeros b = new BuscadorNumeros(0);
		// With zero results the paginator still pushes a page, an empty one, and reports no page
		// numbers.
		Paginador<Integer> p = new Paginador<Integer>(b, "prueba");
		assertTrue(b.mostrada.isEmpty());
		assertEquals(0, p.getNrosPaginasActuales().length);
		assertFalse(p.isIrAdelanteHabilitado());
	}
}
