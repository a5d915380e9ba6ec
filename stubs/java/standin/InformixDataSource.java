/*
 * Stand-in for the Informix database servers of the product, which can't be had here.
 * A javax.sql.DataSource over an H2 database in memory, one per name, created on first use from
 * the schema script sql/<name>.sql (on the class path) and, when given, one more data script (a
 * file path or a class path resource). Its connections rewrite the Informix-only phrases that the
 * project's SQL and schema use (CURRENT YEAR TO SECOND, set lock mode to wait N, DATETIME YEAR TO
 * SECOND) into H2's, and getObject on a SMALLINT column returns Short, as the Informix driver does.
 */
package standin;

import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class InformixDataSource implements DataSource {

	private static final Set<String> CREADAS = new HashSet<String>();

	private final String nombre;
	private final String datos;

	public InformixDataSource(String nombre) {
		this(nombre, null);
	}

	public InformixDataSource(String nombre, String datos) {
		this.nombre = nombre;
		this.datos = datos;
	}

	/** Rewrites the Informix-only phrases into H2's. */
	static String traducir(String sql) {
		return sql.replaceAll("(?i)CURRENT\\s+YEAR\\s+TO\\s+SECOND", "LOCALTIMESTAMP(0)")
				.replaceAll("(?i)DATETIME\\s+YEAR\\s+TO\\s+SECOND", "TIMESTAMP(0)")
				.replaceAll("(?i)^\\s*set\\s+lock\\s+mode\\s+to\\s+wait\\s+(\\d+)\\s*$", "SET LOCK_TIMEOUT $1000");
	}

	public Connection getConnection() throws SQLException {
		Connection con = DriverManager.getConnection(
				"jdbc:h2:mem:" + nombre + ";DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE", "sa", "");
		synchronized (CREADAS) {
			if (CREADAS.add(nombre)) {
				ejecutarScript(con, leer("sql/" + nombre + ".sql"));
				if (datos != null)
					ejecutarScript(con, leer(datos));
			}
		}
		return (Connection) envolver(con, Connection.class);
	}

	public Connection getConnection(String usuario, String clave) throws SQLException {
		return getConnection();
	}

	private static String leer(String recurso) throws SQLException {
		try {
			if (Files.exists(Paths.get(recurso)))
				return new String(Files.readAllBytes(Paths.get(recurso)), StandardCharsets.UTF_8);
			InputStream in = InformixDataSource.class.getClassLoader().getResourceAsStream(recurso);
			if (in == null)
				throw new SQLException("No existe el script " + recurso);
			Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
			return s.hasNext() ? s.next() : "";
		} catch (java.io.IOException e) {
			throw new SQLException(e);
		}
	}

	/** Runs the statements of a script, one per ';' at a line's end; '--' lines are comments. */
	private static void ejecutarScript(Connection con, String script) throws SQLException {
		Statement st = con.createStatement();
		try {
			StringBuilder sentencia = new StringBuilder();
			for (String linea : script.split("\r?\n")) {
				if (linea.trim().startsWith("--"))
					continue;
				sentencia.append(linea).append('\n');
				if (linea.trim().endsWith(";")) {
					String sql = sentencia.toString().trim();
					st.execute(traducir(sql.substring(0, sql.length() - 1)));
					sentencia.setLength(0);
				}
			}
		} finally {
			st.close();
		}
	}

	/** Wraps connections, statements and result sets so that SQL is rewritten and SMALLINT comes back as Short. */
	private static Object envolver(final Object real, Class<?> tipo) {
		return Proxy.newProxyInstance(InformixDataSource.class.getClassLoader(), new Class<?>[] { tipo },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
						if (args != null && args.length > 0 && args[0] instanceof String
								&& m.getName().matches("prepare.*|execute.*|addBatch"))
							args[0] = traducir((String) args[0]);
						if (real instanceof ResultSet && m.getName().equals("getObject") && args.length == 1) {
							ResultSet rs = (ResultSet) real;
							int col = args[0] instanceof String ? rs.findColumn((String) args[0]) : (Integer) args[0];
							if (rs.getMetaData().getColumnType(col) == Types.SMALLINT) {
								short v = rs.getShort(col);
								return rs.wasNull() ? null : Short.valueOf(v);
							}
						}
						Object r;
						try {
							r = m.invoke(real, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
						Class<?> ret = m.getReturnType();
						if (r != null && ret.isInterface()
								&& (ret == Statement.class || Statement.class.isAssignableFrom(ret) || ret == ResultSet.class))
							return envolver(r, ret);
						return r;
					}
				});
	}

	public PrintWriter getLogWriter() {
		return null;
	}

	public void setLogWriter(PrintWriter out) {
	}

	public void setLoginTimeout(int seconds) {
	}

	public int getLoginTimeout() {
		return 0;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new SQLException("No es un wrapper");
	}

	public boolean isWrapperFor(Class<?> iface) {
		return false;
	}
}
