/*
 * Checks the amount written in words by NumeroALetras, comparing the text after letras trims it
 * and collapses runs of spaces.
 */
package mcr.deprecated;

import static org.junit.Assert.*;

import org.junit.Test;

public class NumeroALetrasTest {

	private static String letras(double valor) {
		return NumeroALetras.numeroALetras(valor).trim().replaceAll(" +", " ");
	}

	@Test
	public void escribeElImporteEnLetras() {
		assertEquals("CERO", letras(0));
		assertEquals("UN", letras(1));
		assertEquals("VEINTISIETE", letras(27));
		assertEquals("CIEN", letras(100));
		assertEquals("CIENTO CUARENTA Y CINCO", letras(145));
		assertEquals("DOS MILLONES TRESCIENTOS CUARENTA Y CINCO MIL SEISCIENTOS SETENTA Y OCHO",
				letras(2345678));
		assertEquals("MENOS VEINTE", letras(-20));
	}

	@Test
	public void milYCentavos() {
		assertEquals("MIL CINCO", letras(1005));
		assertEquals("MIL QUINIENTOS", letras(1500));
		// Decimals follow CON as two-digit cents. 5.996 rounds up to SEIS with no cents.
		assertEquals("UN CON CINCUENTA", letras(1.50));
		assertEquals("DOS CON CINCUENTA", letras(2.50));
		assertEquals("SEIS", letras(5.996));
	}
}
