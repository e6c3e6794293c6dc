/*
 * Stand-in for the taxi dispatch server, which can't be had here. It speaks the client's own wire
 * protocol (varint-framed XML, in crypto mode with the client's cipher chain and argument
 * records), answers the login with stubs/config.xml, sends keepalives, prints every request it
 * receives and sends the packets typed on its standard input. With --http it also answers
 * AddressFetcher's address query when the emulator's JVM uses it as its HTTP proxy.
 *
 *   java -cp <client classes + class path> stubserver.DispatchServer PORT CALLSIGN PASSWORD [--crypto] [--http PORT]
 *
 * Run it from the repository root: stubs/config.xml is read at each login.
 *
 * Standard input: one packet a line, either an XML document such as <D><T>11</T><I><T>Hi</T></I></D>
 * (newlines inside a field as &#xa;) or @file (a path, or a name in stubs/packets/). Packets go to
 * every logged-in client. An empty C element in T=3, 4 or 62 gets this server's clock; T=72 gets a
 * fresh key record (tag 0) and goes to crypto clients only.
 */
package stubserver;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import nanoxml.XMLElement;
import unnamed.Argument;
import unnamed.ByteCodec;
import unnamed.CipherChain;
import unnamed.NetworkPacket;

public class DispatchServer {
	static int port;
	static String callsign;
	static String password;
	static boolean crypto = false;
	static final Random random = new SecureRandom();
	static final Vector sessions = new Vector();
	static int nextId = 1;

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("usage: DispatchServer PORT CALLSIGN PASSWORD [--crypto] [--http PORT]");
			System.exit(2);
		}
		port = Integer.parseInt(args[0]);
		callsign = args[1];
		password = args[2];
		int httpPort = 0;
		for (int i = 3; i < args.length; i++) {
			if (args[i].equals("--crypto")) {
				crypto = true;
			} else if (args[i].equals("--http") && i + 1 < args.length) {
				httpPort = Integer.parseInt(args[++i]);
			}
		}
		InetAddress local = InetAddress.getByName("127.0.0.1");
		final ServerSocket server = new ServerSocket(port, 50, local);
		if (httpPort > 0) {
			final ServerSocket http = new ServerSocket(httpPort, 50, local);
			startDaemon(new Runnable() {
				public void run() {
					serveHttp(http);
				}
			});
			log("-- address list on http://127.0.0.1:" + httpPort + " (as HTTP proxy)");
		}
		startDaemon(new Runnable() {
			public void run() {
				readConsole();
			}
		});
		log("-- dispatch stand-in on 127.0.0.1:" + port + (crypto ? ", crypto mode" : ", plain mode"));
		while (true) {
			new Session(server.accept()).start();
		}
	}

	static void startDaemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	static synchronized void log(String line) {
		System.out.println(line);
		System.out.flush();
	}

	/** Reads packets from standard input and sends each to every logged-in client. */
	static void readConsole() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0) {
					continue;
				}
				try {
					String text = line;
					if (line.startsWith("@")) {
						File f = new File(line.substring(1));
						if (!f.exists()) {
							f = new File("stubs/packets", line.substring(1));
						}
						text = readFile(f);
					}
					XMLElement doc = parseXml(text);
					int type = Integer.parseInt(child(doc, "T").getContent().trim());
					Session[] targets;
					synchronized (sessions) {
						targets = new Session[sessions.size()];
						sessions.copyInto(targets);
					}
					int sent = 0;
					for (int i = 0; i < targets.length; i++) {
						if (targets[i].push(type, parseXml(text))) {
							sent++;
						}
					}
					if (sent == 0) {
						log("!! T=" + type + " sent to no client");
					}
				} catch (Exception e) {
					log("!! not sent: " + e);
				}
			}
		} catch (IOException e) {
		}
	}

	static String readFile(File f) throws IOException {
		InputStream in = new FileInputStream(f);
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			return new String(buf.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}

	/** Parses XML the way the client does: no whitespace trimming, case kept. */
	static XMLElement parseXml(String text) throws Exception {
		XMLElement doc = new XMLElement(new Hashtable(), false, false);
		doc.parseString(text);
		return doc;
	}

	static XMLElement child(XMLElement parent, String name) {
		if (parent == null) {
			return null;
		}
		Vector children = parent.getChildren();
		for (int i = 0; i < children.size(); i++) {
			XMLElement c = (XMLElement) children.elementAt(i);
			if (name.equals(c.getName())) {
				return c;
			}
		}
		return null;
	}

	static XMLElement addChild(XMLElement parent, String name, String content) {
		XMLElement c = new XMLElement(new Hashtable(), false, false);
		c.setName(name);
		if (content != null) {
			c.setContent(content);
		}
		parent.addChild(c);
		return c;
	}

	/** Fills an empty or missing I/C of T=3 and T=4, or an empty one of T=62, with this clock. */
	static void stampClock(int type, XMLElement doc) {
		XMLElement info = child(doc, "I");
		if (info == null || (type != 3 && type != 4 && type != 62)) {
			return;
		}
		XMLElement c = child(info, "C");
		if (c == null && type != 62) {
			c = addChild(info, "C", null);
		}
		if (c != null && (c.getContent() == null || c.getContent().trim().length() == 0)) {
			Calendar now = Calendar.getInstance();
			c.setContent(now.get(Calendar.YEAR) + ":" + (now.get(Calendar.MONTH) + 1) + ":"
					+ now.get(Calendar.DAY_OF_MONTH) + ":" + now.get(Calendar.HOUR_OF_DAY) + ":"
					+ now.get(Calendar.MINUTE) + ":" + now.get(Calendar.SECOND));
		}
	}

	/** One request as a line: T, the other root elements, the fields of I, then the argument records. */
	static String describe(XMLElement doc, Vector args) {
		StringBuffer sb = new StringBuffer();
		XMLElement t = child(doc, "T");
		sb.append("T=").append(t == null ? "?" : t.getContent());
		Vector children = doc.getChildren();
		for (int i = 0; i < children.size(); i++) {
			XMLElement c = (XMLElement) children.elementAt(i);
			if (c != t) {
				flatten(c, c.getName().equals("I") ? "" : c.getName(), sb);
			}
		}
		for (int i = 0; args != null && i < args.size(); i++) {
			Argument a = (Argument) args.elementAt(i);
			sb.append(" [").append(a.hasExtra ? "tag " + a.extra + " " : "").append(argValue(a)).append(']');
		}
		return sb.toString();
	}

	static void flatten(XMLElement e, String path, StringBuffer sb) {
		Enumeration names = e.enumerateAttributeNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			sb.append(' ').append(path).append('@').append(name).append('=').append(oneLine(e.getStringAttribute(name)));
		}
		Vector children = e.getChildren();
		String content = e.getContent();
		boolean hasContent = content != null && content.length() > 0;
		if (children.size() == 0 && path.length() > 0 && (hasContent || !e.enumerateAttributeNames().hasMoreElements())) {
			sb.append(' ').append(path).append('=').append(oneLine(content));
		}
		for (int i = 0; i < children.size(); i++) {
			XMLElement c = (XMLElement) children.elementAt(i);
			flatten(c, path.length() == 0 ? c.getName() : path + "/" + c.getName(), sb);
		}
	}

	static String argValue(Argument a) {
		switch (a.type) {
		case 0x01:
			return "bytes(" + a.bytes.length + ")";
		case 0x02:
			return "int16 " + join(a.shorts.length, a.shorts, null, null, null);
		case 0x03:
			return "int32 " + join(a.ints.length, null, a.ints, null, null);
		case 0x08:
			return "float " + join(a.floats.length, null, null, a.floats, null);
		case 0x09:
			return "double " + join(a.doubles.length, null, null, null, a.doubles);
		case 0x40:
			return "\"" + oneLine(a.text) + "\"";
		}
		return "type " + a.type;
	}

	static String join(int n, short[] s, int[] i, float[] f, double[] d) {
		StringBuffer sb = new StringBuffer();
		for (int k = 0; k < n; k++) {
			sb.append(k > 0 ? "," : "").append(s != null ? "" + s[k] : i != null ? "" + i[k] : f != null ? "" + f[k] : "" + d[k]);
		}
		return sb.toString();
	}

	static String oneLine(String s) {
		if (s == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			sb.append(ch == '\n' ? "\\n" : ch == '\r' ? "\\r" : String.valueOf(ch));
		}
		return sb.toString();
	}

	/** Answers AddressFetcher's query (absolute URL through the proxy) with this server's address. */
	static void serveHttp(ServerSocket http) {
		while (true) {
			try {
				Socket s = http.accept();
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
					String request = in.readLine();
					String header;
					while ((header = in.readLine()) != null && header.length() > 0) {
					}
					log("<< HTTP " + request);
					boolean found = request != null && request.indexOf("?id=") >= 0;
					// Lines of the list are separated by "\n\r"; this server is the only entry.
					byte[] body = (found ? "127.0.0.1:" + port : "").getBytes("ISO-8859-1");
					OutputStream out = s.getOutputStream();
					out.write(((found ? "HTTP/1.0 200 OK" : "HTTP/1.0 404 Not Found")
							+ "\r\nContent-Type: text/plain\r\nContent-Length: " + body.length
							+ "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
					out.write(body);
					out.flush();
				} finally {
					s.close();
				}
			} catch (IOException e) {
				log("!! HTTP: " + e);
			}
		}
	}

	/** One client connection. */
	static class Session extends Thread {
		final Socket socket;
		final int id;
		InputStream in;
		OutputStream out;
		/** Chain that decodes what the client sends (made from the key of the greeting). */
		CipherChain decoder = null;
		/** Chain that encodes what is sent to the client (made from the login's tag-0 key). */
		CipherChain encoder = null;
		/** Key sent in T=72, taken for decoding once the client's T=73 arrives. */
		byte[] pendingKey = null;
		Timer keepalive = null;

		Session(Socket socket) {
			this.socket = socket;
			synchronized (sessions) {
				id = nextId++;
			}
		}

		public void run() {
			log("-- client " + id + " connected from " + socket.getRemoteSocketAddress());
			try {
				in = socket.getInputStream();
				out = socket.getOutputStream();
				greet();
				while (true) {
					byte[] payload = readFrame();
					if (payload == null) {
						break;
					}
					Vector args = new Vector();
					XMLElement doc = parseXml(new String(decode(payload, args), "UTF-8"));
					log("<< " + id + " " + describe(doc, args));
					handle(Integer.parseInt(child(doc, "T").getContent().trim()), doc, args);
				}
			} catch (Exception e) {
				log("!! client " + id + ": " + e);
			} finally {
				close();
			}
			log("-- client " + id + " disconnected");
		}

		void close() {
			synchronized (sessions) {
				sessions.removeElement(this);
			}
			if (keepalive != null) {
				keepalive.cancel();
			}
			try {
				socket.close();
			} catch (IOException e) {
			}
		}

		/** T=1: plain, or with MT="1" and the unpadded base64 of a new key in crypto mode. */
		void greet() throws Exception {
			XMLElement doc = parseXml("<D><T>1</T></D>");
			if (crypto) {
				byte[] key = CipherChain.generateKey(random);
				decoder = CipherChain.fromBytes(key, false, random);
				XMLElement t = child(doc, "T");
				t.setAttribute("MT", "1");
				t.setAttribute("MTData", java.util.Base64.getEncoder().withoutPadding().encodeToString(key));
			}
			send(doc, null);
		}

		void handle(int type, XMLElement doc, Vector args) throws Exception {
			if (type == 2) {
				for (int i = 0; i < args.size(); i++) {
					Argument a = (Argument) args.elementAt(i);
					if (a.hasExtra && a.extra == 0 && a.type == 0x01) {
						encoder = CipherChain.fromBytes(a.bytes, true, random);
					}
				}
				XMLElement info = child(doc, "I");
				XMLElement login = child(info, "L");
				XMLElement pwd = child(info, "P");
				if (login != null && callsign.equals(login.getContent()) && pwd != null && password.equals(pwd.getContent())) {
					XMLElement config = parseXml(readFile(new File("stubs/config.xml")));
					stampClock(3, config);
					// Listed before T=3 goes out, so a packet pushed once the client has it
					// reaches it; the lock keeps such a packet behind T=3.
					synchronized (this) {
						synchronized (sessions) {
							sessions.addElement(this);
						}
						send(config, null);
					}
					startKeepalive(config);
				} else {
					XMLElement refusal = parseXml("<D><T>4</T><I><NS>6</NS></I></D>");
					addChild(child(refusal, "I"), "T", "Позывной или пароль не подходит");
					stampClock(4, refusal);
					send(refusal, null);
				}
			} else if (type == 73 && pendingKey != null) {
				decoder = CipherChain.fromBytes(pendingKey, false, random);
				pendingKey = null;
			}
			// T=6 is never answered: the keepalive runs on its own timer.
		}

		/** T=5 at a third of the configured ping period P (default 90 s). */
		void startKeepalive(XMLElement config) {
			int period = 90;
			try {
				period = Integer.parseInt(child(child(config, "I"), "P").getContent().trim());
			} catch (Exception e) {
			}
			long ms = Math.max(1, period / 3) * 1000L;
			keepalive = new Timer(true);
			keepalive.schedule(new TimerTask() {
				public void run() {
					try {
						send(parseXml("<D><T>5</T></D>"), null);
					} catch (Exception e) {
					}
				}
			}, ms, ms);
		}

		/** Sends a console packet; false when it does not apply to this client. */
		boolean push(int type, XMLElement doc) throws Exception {
			Vector args = null;
			stampClock(type, doc);
			if (type == 72) {
				if (encoder == null) {
					log("!! client " + id + " is not in crypto mode: T=72 skipped");
					return false;
				}
				byte[] key = CipherChain.generateKey(random);
				Argument a = new Argument(key);
				a.setExtra(0);
				args = new Vector();
				args.addElement(a);
				pendingKey = key;
			}
			log(">> " + id + " T=" + type);
			send(doc, args);
			return true;
		}

		/** Frame: varint(len) | payload, the payload built as the client builds its own. */
		synchronized void send(XMLElement doc, Vector args) throws IOException {
			byte[] payload = NetworkPacket.encodePacket(doc, args, encoder != null, encoder);
			if (payload == null) {
				throw new IOException("packet not encoded");
			}
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			writeVarint(frame, payload.length);
			frame.write(payload);
			out.write(frame.toByteArray());
			out.flush();
		}

		static void writeVarint(ByteArrayOutputStream buf, int value) {
			byte[] b = new byte[5];
			buf.write(b, 0, ByteCodec.writeVarint(value, b, 0));
		}

		/** Reads one varint-prefixed payload; null at the end of the stream. */
		byte[] readFrame() throws IOException {
			int size = 0;
			for (int shift = 0;; shift += 7) {
				int b = in.read();
				if (b < 0) {
					return null;
				}
				if (shift > 28) {
					throw new IOException("bad frame length");
				}
				size |= (b & 0x7F) << shift;
				if ((b & 0x80) == 0) {
					break;
				}
			}
			byte[] data = new byte[size];
			for (int n = 0; n < size;) {
				int r = in.read(data, n, size - n);
				if (r < 0) {
					return null;
				}
				n += r;
			}
			return data;
		}

		/** Returns the XML bytes; a crypto frame's argument records are decoded into args. */
		byte[] decode(byte[] payload, Vector args) throws Exception {
			if (payload.length == 0 || payload[0] != 0x10) {
				return payload;
			}
			int[] v = new int[2];
			int ofs = 1;
			if (!ByteCodec.readVarint(payload, ofs, v) || ofs + v[1] + v[0] > payload.length) {
				throw new IOException("bad crypto frame");
			}
			byte[] xml = new byte[v[0]];
			System.arraycopy(payload, ofs + v[1], xml, 0, v[0]);
			ofs += v[1] + v[0];
			if (!ByteCodec.readVarint(payload, ofs, v) || ofs + v[1] + v[0] > payload.length) {
				throw new IOException("bad crypto frame");
			}
			if (v[0] > 0) {
				byte[] argBytes = new byte[v[0]];
				System.arraycopy(payload, ofs + v[1], argBytes, 0, v[0]);
				Vector decoded = Argument.decodeAll(decoder.process(argBytes));
				for (int i = 0; i < decoded.size(); i++) {
					args.addElement(decoded.elementAt(i));
				}
			}
			return xml;
		}
	}
}
