package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;

/** JNDI de las pruebas: java:comp/env con las bases del stand-in y las entradas que se liguen. */
public class ContextoJndi implements InitialContextFactory {

	private static final Map<String, Object> NOMBRES = new HashMap<String, Object>();

	public static void ligar(String nombre, Object valor) {
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, ContextoJndi.class.getName());
		NOMBRES.put(nombre, valor);
	}

	public static void ligarBases(String... bases) {
		for (String base : bases)
			ligar("ds/" + base, new InformixDataSource(base));
	}

	/** La base de seguridad con los datos de prueba de datos/seguridad.sql. */
	public static void ligarSeguridad() {
		ligar("ds/seguridadwebdb", new InformixDataSource("seguridadwebdb", "datos/seguridad.sql"));
	}

	/** La base evnerex con los datos de prueba de datos/evnerex.sql. */
	public static void ligarEvnerex() {
		ligar("ds/evnerex", new InformixDataSource("evnerex", "datos/evnerex.sql"));
	}

	/** Ejecuta sentencias sueltas de una prueba en una base ligada. */
	public static void ejecutar(String base, String... sentencias) throws Exception {
		java.sql.Connection con = ((javax.sql.DataSource) NOMBRES.get("ds/" + base)).getConnection();
		try {
			for (String sql : sentencias)
				con.createStatement().execute(sql);
		} finally {
			con.close();
		}
	}

	public Context getInitialContext(Hashtable<?, ?> env) {
		return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Context.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
						if (!m.getName().equals("lookup"))
							return null;
						String nombre = args[0].toString().replaceFirst("^java:comp/env/?", "");
						if (nombre.isEmpty())
							return proxy;
						if (!NOMBRES.containsKey(nombre))
							throw new NameNotFoundException(nombre);
						return NOMBRES.get(nombre);
					}
				});
	}
}
