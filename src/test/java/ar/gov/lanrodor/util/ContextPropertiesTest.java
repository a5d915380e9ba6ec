/*
 * Checks that ContextProperties.getProperty returns a value bound through ContextoJndi, and that
 * an unbound name raises MCRSystemException with that name in its message.
 */
package ar.gov.lanrodor.util;

import static org.junit.Assert.*;

import ar.gov.lanrodor.core.MCRSystemException;
import standin.ContextoJndi;

import org.junit.Test;

public class ContextPropertiesTest {

	@Test
	public void leeLaEntradaDeJndi() {
		ContextoJndi.ligar("nexoclient/host", "127.0.0.1");
		assertEquals("127.0.0.1", ContextProperties.getProperty("nexoclient/host"));
		try {
			ContextProperties.getProperty("nexoclient/nada");
			fail();
		} catch (MCRSystemException e) {
			assertTrue(e.getMessage().contains("nexoclient/nada"));
		}
	}
}
