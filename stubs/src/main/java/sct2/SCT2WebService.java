/*
 * Stand-in for the SCT2 categorizer-training web service (an ASMX host that can't be had here),
 * reached by applications/dccm/TestSCT2. It serves the three operations TestSCT2 posts to, under
 * /SCT2WebServiceAPI/SCTWbsAPI.asmx/ on loopback, and keeps their bookkeeping: a training
 * workspace per token, made from the category folders of inputDataDir, its creation progress in
 * percent, and the categorizer trainings asked for. Each answer is an ASMX <int> document.
 *
 * Start: java -cp ... sct2.SCT2WebService [port]   (default 8099); point TestSCT2 at it with
 * -DSCT2BaseURL=http://127.0.0.1:PORT/SCT2WebServiceAPI/SCTWbsAPI.asmx/
 */
package sct2;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SCT2WebService
	{
	public static final String PATH = "/SCT2WebServiceAPI/SCTWbsAPI.asmx/";

	/** A training workspace: the labelled images found under its input folder. */
	static class Workspace
		{
		String inputDataDir;
		int imageCount;
		List<String> trainings = new CopyOnWriteArrayList<String>();
		}

	final Map<Integer, Workspace> m_workspaces = new HashMap<Integer, Workspace>();
	final HttpServer m_server;

	public SCT2WebService(int port) throws IOException
		{
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		m_server.createContext(PATH, this::handle);
		m_server.start();
		}

	public int getPort() { return m_server.getAddress().getPort(); }

	public void stop() { m_server.stop(0); }

	void handle(HttpExchange x) throws IOException
		{
		Map<String, String> p = parse(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		if (x.getRequestURI().getRawQuery() != null)
			p.putAll(parse(x.getRequestURI().getRawQuery()));
		String op = x.getRequestURI().getPath().substring(PATH.length());
		Integer answer;
		synchronized (m_workspaces)
			{
			if (op.equals("createTrainingWorkspace"))
				answer = create(p.get("inputDataDir"));
			else if (op.equals("getTrainingWorkspaceCreationProgress"))
				answer = workspace(p) == null ? -1 : 100;
			else if (op.equals("trainCategorizer"))
				answer = train(workspace(p), p.get("feature"), p.get("categType"), p.get("precisionTarget"));
			else
				answer = null;
			}
		if (answer == null)
			{
			x.sendResponseHeaders(404, -1);
			x.close();
			return;
			}
		byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<int xmlns=\"http://tempuri.org/\">"
			+ answer + "</int>\r\n").getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		x.sendResponseHeaders(200, body.length);
		try (OutputStream os = x.getResponseBody()) { os.write(body); }
		}

	/** Returns the new workspace's token, or -1 when the input folder holds no category folder. */
	int create(String inputDataDir)
		{
		File[] categories = inputDataDir == null ? null : new File(inputDataDir).listFiles(File::isDirectory);
		if (categories == null || categories.length == 0)
			return -1;
		Workspace w = new Workspace();
		w.inputDataDir = inputDataDir;
		for (File c : categories)
			w.imageCount += c.listFiles(File::isFile).length;
		int token = m_workspaces.size() + 1;
		m_workspaces.put(token, w);
		return token;
		}

	Workspace workspace(Map<String, String> p)
		{
		try { return m_workspaces.get(Integer.valueOf(p.get("tokenID"))); }
		catch (NumberFormatException e) { return null; }
		}

	/** Records a training; returns its number in the workspace, or -1 for an unknown token or target. */
	int train(Workspace w, String feature, String categType, String precisionTarget)
		{
		if (w == null || feature == null || categType == null)
			return -1;
		try { Integer.parseInt(precisionTarget); }
		catch (NumberFormatException e) { return -1; }
		w.trainings.add(feature + "/" + categType + "/" + precisionTarget);
		return w.trainings.size();
		}

	static Map<String, String> parse(String form)
		{
		Map<String, String> m = new HashMap<String, String>();
		for (String pair : form.split("&"))
			{
			int eq = pair.indexOf('=');
			if (eq > 0)
				m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return m;
		}

	public static void main(String[] args) throws IOException
		{
		SCT2WebService s = new SCT2WebService(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
		System.out.println("SCT2 web service stand-in on http://127.0.0.1:" + s.getPort() + PATH);
		}
	}
