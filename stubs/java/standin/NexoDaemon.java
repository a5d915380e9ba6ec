/*
 * Stand-in for the nexo daemon, which runs the tax system's COBOL programs and can't be had here.
 * A plain daemon on a port of this machine: it sends READY, reads one request line (program
 * words, arguments with "\ " for spaces, the session id last), runs with sh the first request word
 * that names a file in its programs folder, in an empty working folder, with the words after it as
 * arguments, and sends back every file the program wrote, by name, in the reply format NexoClient
 * reads: count<ARCHIVE>name<NEXOSEP>size<NEXOSEP>data... until it closes the socket. When the
 * program is missing or fails, the reply is one file error.<session> with its error output.
 *
 *     java -cp target/test-classes standin.NexoDaemon <port> <programs folder>
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NexoDaemon extends Thread {

	private final ServerSocket server;
	private final File programas;

	public NexoDaemon(int puerto, File programas) throws IOException {
		this.server = new ServerSocket(puerto, 50, InetAddress.getLoopbackAddress());
		this.programas = programas;
		setDaemon(true);
	}

	public int getPuerto() {
		return server.getLocalPort();
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				try {
					atender(s);
				} finally {
					s.close();
				}
			} catch (Exception e) {
				if (!server.isClosed())
					e.printStackTrace();
			}
		}
	}

	public void cerrar() throws IOException {
		server.close();
	}

	private void atender(Socket s) throws Exception {
		OutputStream out = s.getOutputStream();
		out.write("READY".getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
		List<String> palabras = palabras(leerLinea(s.getInputStream()));
		String sesion = palabras.get(palabras.size() - 1);
		int p = 0;
		while (p < palabras.size() && !new File(programas, palabras.get(p)).isFile())
			p++;
		if (p == palabras.size()) {
			responder(out, Arrays.asList("error." + sesion), Arrays.asList("Programa inexistente: " + palabras));
			return;
		}
		File dir = Files.createTempDirectory("nexo").toFile();
		try {
			List<String> cmd = new ArrayList<String>();
			cmd.add("sh");
			cmd.add(new File(programas, palabras.get(p)).getAbsolutePath());
			cmd.addAll(palabras.subList(p + 1, palabras.size()));
			File errores = File.createTempFile("nexo", ".err");
			Process proc = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(false)
					.redirectError(errores).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			int rc = proc.waitFor();
			String err = new String(Files.readAllBytes(errores.toPath()), StandardCharsets.ISO_8859_1);
			errores.delete();
			if (rc != 0) {
				responder(out, Arrays.asList("error." + sesion), Arrays.asList(err.isEmpty() ? "Salida " + rc : err));
				return;
			}
			String[] nombres = dir.list();
			Arrays.sort(nombres);
			List<String> datos = new ArrayList<String>();
			for (String n : nombres)
				datos.add(new String(Files.readAllBytes(new File(dir, n).toPath()), StandardCharsets.ISO_8859_1));
			responder(out, Arrays.asList(nombres), datos);
		} finally {
			for (File f : dir.listFiles())
				f.delete();
			dir.delete();
		}
	}

	private static void responder(OutputStream out, List<String> nombres, List<String> datos) throws IOException {
		StringBuilder r = new StringBuilder().append(nombres.size());
		for (int i = 0; i < nombres.size(); i++)
			r.append("<ARCHIVE>").append(nombres.get(i)).append("<NEXOSEP>").append(datos.get(i).length())
					.append("<NEXOSEP>").append(datos.get(i));
		out.write(r.toString().getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}

	private static String leerLinea(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			b.write(c);
		return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	/** Splits on spaces; "\ " is a space inside a word. */
	static List<String> palabras(String linea) {
		List<String> l = new ArrayList<String>();
		StringBuilder w = new StringBuilder();
		for (int i = 0; i < linea.length(); i++) {
			char c = linea.charAt(i);
			if (c == '\\' && i + 1 < linea.length() && linea.charAt(i + 1) == ' ') {
				w.append(' ');
				i++;
			} else if (c == ' ') {
				if (w.length() > 0)
					l.add(w.toString());
				w.setLength(0);
			} else
				w.append(c);
		}
		if (w.length() > 0)
			l.add(w.toString());
		return l;
	}

	public static void main(String[] args) throws IOException {
		NexoDaemon d = new NexoDaemon(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Daemon nexo (stand-in) en 127.0.0.1:" + d.getPuerto() + ", programas en " + args[1]);
		d.run();
	}
}
