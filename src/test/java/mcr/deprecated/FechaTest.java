/*
 * Checks that Fecha parses ddmmyyyy integers, other patterns and strings, and checks its output
 * formats, comparison, day arithmetic and month steps that clamp the day.
 */
package mcr.deprecated;

import static org.junit.Assert.*;

import org.junit.Test;

public class FechaTest {

	@Test
	public void parseaFormateaComparaYSuma() throws Exception {
		Fecha f = new Fecha(31012024);
		assertEquals("31/01/2024 00:00:00", f.toString());
		assertEquals("'2024-01-31'", f.toDB_date());
		assertEquals(20240131, f.toIntRelativity());
		Fecha g = new Fecha(20240305, "aaaammdd");
		assertTrue(f.antes(g));
		// From 31 January to 5 March 2024 is 34 days: 29 up to 29 February in the leap year, plus
		// 5.
		assertEquals(34, g.cuantosDias(f));
		f.add(2);
		assertEquals("'2024-02-02 00:00'", f.toDB_YtoM());
		// After adding two days the date is 2 February 2024, whose last day is the 29th.
		f.setUltDia();
		assertEquals(29, f.getDia());
		assertEquals("01/03/2023 00:00:00", new Fecha("01-03-2023").toString());
	}

	@Test
	public void sumarMesAjustaElDiaYConservaLaHora() throws Exception {
		// 31 January plus one month clamps to 29 February in 2024 and to 28 February in 2023.
		// Going back one month from January crosses into the previous year.
		assertEquals("29/02/2024 00:00:00", new Fecha(31012024).sumarMes(1).toString());
		assertEquals("28/02/2023 00:00:00", new Fecha(31012023).sumarMes(1).toString());
		assertEquals("30/04/2024 00:00:00", new Fecha(31032024).sumarMes(1).toString());
		assertEquals("31/12/2023 00:00:00", new Fecha(31012024).sumarMes(-1).toString());
	}

	@Test
	public void rechazaFormatosInvalidos() {
		// 123456 has too few digits, 32012024 has day 32, and 1132024 reads as day 1 of month 13.
		for (int mala : new int[] { 123456, 32012024, 1132024 }) {
			try {
				new Fecha(mala);
				fail("acepto " + mala);
			} catch (Exception e) {
				assertTrue(e.getMessage().startsWith("Formato de fecha invalido"));
			}
		}
		// A string that does not parse does not throw; it gives the word null in database form.
		assertEquals("null", new Fecha("no es fecha").toDB_date());
	}
}
