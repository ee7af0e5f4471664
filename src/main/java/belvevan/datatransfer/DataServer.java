package belvevan.datatransfer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.swing.SwingUtilities;

import com.fasterxml.jackson.jr.ob.JSON;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import belvevan.DataManager;
import belvevan.MainFrame;
import belvevan.components.Position;
import belvevan.json.JSONTags;
import belvevan.json.battlereport.BattleReportBean;
import belvevan.json.galaxy.GalaxyBean;
import belvevan.json.spyreport.SpyReportBean;
import belvevan.persistence.BattleReport;
import belvevan.persistence.Report;
import belvevan.persistence.SpyReport;

/**
 * Small HTTP server on the loopback address that takes game JSON documents (POST /) and stores
 * them for the active account. The import routine is shared with the clipboard import.
 */
public class DataServer
{
	/** Port used unless the system property {@link #portProperty} names another (0 = any free port). */
	public static final int defaultPort = 8765;
	/**
	 * Read on each start with Integer.getInteger; a value that is not a number falls back to
	 * defaultPort.
	 */
	public static final String portProperty = "belvevan.http.port";

	/**
	 * Outcome of one import. stored, outpost (refused by the outpost rule) and unsupported are
	 * answered with 200, invalid with 400, noAccount with 503 and error (database) with 500.
	 */
	public enum State
	{
		stored(200), outpost(200), unsupported(200), invalid(400), noAccount(503), error(500);

		private final int httpStatus;

		private State(int httpStatus)
		{
			this.httpStatus = httpStatus;
		}

		public int getHttpStatus()
		{
			return httpStatus;
		}
	}

	/**
	 * Result of the import routine: state, document type, position text and an error detail.
	 */
	public static class Result
	{
		private final State state;
		private final String type;
		private final String position;
		private final String detail;

		public Result(State state, String type, String position, String detail)
		{
			this.state = state;
			this.type = type;
			this.position = position;
			this.detail = detail;
		}

		public State getState()
		{
			return state;
		}

		public String getType()
		{
			return type;
		}

		public String getPosition()
		{
			return position;
		}

		public String getDetail()
		{
			return detail;
		}
	}

	private final MainFrame mainFrame;
	private HttpServer server;
	private ExecutorService executor;

	public DataServer(MainFrame mainFrame)
	{
		this.mainFrame = mainFrame;
	}

	/**
	 * Starts listening unless already running. When binding fails the port stays 0.
	 */
	public synchronized void startServer()
	{
		// A second start while running does nothing.
		if (server != null)
			return;
		try
		{
			// Bound to the loopback address only; backlog 0 uses the system default.
			HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger(portProperty, defaultPort)), 0);
			httpServer.createContext("/", new HttpHandler()
			{
				@Override
				public void handle(HttpExchange exchange) throws IOException
				{
					DataServer.this.handle(exchange);
				}
			});
			// Requests run on their own daemon thread, so stopping the server on the event thread
			// never waits for a handler that waits for the event thread.
			executor = Executors.newSingleThreadExecutor(new ThreadFactory()
			{
				@Override
				public Thread newThread(Runnable runnable)
				{
					Thread thread = new Thread(runnable, "DataServer");
					thread.setDaemon(true);
					return thread;
				}
			});
			httpServer.setExecutor(executor);
			httpServer.start();
			// Set only after start succeeded, so after a failure getPort returns 0 and stopServer
			// does nothing.
			server = httpServer;
		}
		catch (IOException | RuntimeException ex)
		{
			ex.printStackTrace();
			// The executor is still null when creating or binding failed before it was built.
			if (executor != null)
				executor.shutdownNow();
			executor = null;
		}
	}

	public synchronized void stopServer()
	{
		if (server == null)
			return;
		// stop(0) does not wait for open exchanges; shutdownNow then interrupts a handler waiting
		// in invokeAndWait, which ends in the InterruptedException branch.
		server.stop(0);
		executor.shutdownNow();
		server = null;
		executor = null;
	}

	/**
	 * @return the bound port while listening, else 0
	 */
	public synchronized int getPort()
	{
		return server == null ? 0 : server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			Headers headers = exchange.getResponseHeaders();
			// Added to every answer, errors included, so a page of any origin can read the result.
			headers.add("Access-Control-Allow-Origin", "*");
			String method = exchange.getRequestMethod();
			// Only the root path is served; anything else gets 404 with a status-only body.
			if (!"/".equals(exchange.getRequestURI().getPath()))
				send(exchange, 404, null);
			else if ("OPTIONS".equalsIgnoreCase(method))
			{
				// Browser preflight: allows POST with a JSON Content-Type from other origins, and
				// the Private-Network header lets public pages reach this loopback address.
				// Answered with 204 and no body (-1).
				headers.add("Access-Control-Allow-Methods", "POST, OPTIONS");
				headers.add("Access-Control-Allow-Headers", "Content-Type");
				headers.add("Access-Control-Allow-Private-Network", "true");
				exchange.sendResponseHeaders(204, -1);
			}
			else if (!"POST".equalsIgnoreCase(method))
			{
				headers.add("Allow", "POST, OPTIONS");
				send(exchange, 405, null);
			}
			else
			{
				// Reads the whole body and decodes it as UTF-8 whatever charset the request
				// declares.
				String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				// One-element array so the runnable can hand back its result.
				Result[] result = new Result[1];
				// importDocument must run on the event thread; this worker blocks until it is
				// done.
				SwingUtilities.invokeAndWait(new Runnable()
				{
					@Override
					public void run()
					{
						result[0] = importDocument(mainFrame, text);
					}
				});
				send(exchange, result[0].getState().getHttpStatus(), result[0]);
			}
		}
		catch (InterruptedException ex)
		{
			// The server is being stopped.
			Thread.currentThread().interrupt();
		}
		catch (InvocationTargetException ex)
		{
			ex.printStackTrace();
			// The cause is the exception thrown inside importDocument.
			send(exchange, 500, new Result(State.error, null, null, String.valueOf(ex.getCause())));
		}
		finally
		{
			// Closed on every path, including the interrupted one that sent no answer.
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, int status, Result result) throws IOException
	{
		// Insertion order keeps result, type, position and message in that order in the JSON.
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		// Without a result (404 and 405) the body holds only the status number.
		if (result != null)
		{
			answer.put("result", result.getState().name());
			if (result.getType() != null)
				answer.put("type", result.getType());
			if (result.getPosition() != null)
				answer.put("position", result.getPosition());
			if (result.getDetail() != null)
				answer.put("message", result.getDetail());
		}
		else
			answer.put("status", status);
		byte[] body = JSON.std.asString(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		// The length is that of the encoded bytes, not of the string.
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream os = exchange.getResponseBody())
		{
			os.write(body);
		}
	}

	/**
	 * Imports one game JSON document (galaxy overview, spy or battle report) for the active account
	 * and refreshes the main frame. Must run on the event thread. Refuses when there is no active
	 * account or the main frame is not built yet; rolls back on any error.
	 *
	 * @param mainFrame main frame
	 * @param text the JSON document
	 * @return the outcome
	 */
	public static Result importDocument(MainFrame mainFrame, String text)
	{
		DataManager dataManager = mainFrame.getDataManager();
		// Returned before dbOn, so no dbOff is needed for this case.
		if (dataManager.getActiveAccount() == null || mainFrame.getTabbedPane() == null)
			return new Result(State.noAccount, null, null, null);
		String type = null;
		// Every return below passes the finally block, which pairs this with dbOff.
		mainFrame.dbOn();
		try
		{
			// Without an info object the type stays null and the document is answered as an
			// unknown type; a type that is not a string throws and counts as invalid.
			Object info = JSON.std.mapFrom(text).get("info");
			if (info instanceof Map)
				type = (String)((Map<?, ?>)info).get("type");
			if (JSONTags.reportType_GalaxyOverview.equals(type))
			{
				GalaxyBean galaxyBean = JSON.std.beanFrom(GalaxyBean.class, text);
				Position position = JsonScanner.scanGalaxyJSON(galaxyBean, dataManager);
				// Committed before the outpost check, so what the scanner wrote is kept either
				// way.
				dataManager.commit();
				// The answer names the system of the document, not the returned position.
				String system = "[" + galaxyBean.getPosition().getGalaxy() + ":" + galaxyBean.getPosition().getSystem() + "]";
				// A galaxy of 0 from the scanner is answered as outpost; the views are left
				// unchanged.
				if (position.getGalaxy() == 0)
					return new Result(State.outpost, type, system, null);
				mainFrame.updatePane();
				mainFrame.showGalaxyView(position.getGalaxy(), position.getSystem(), mainFrame.isVisibleGalaxyView());
				return new Result(State.stored, type, system, null);
			}
			else if (JSONTags.reportType_SpyReport.equals(type))
			{
				SpyReport report = new SpyReport();
				report.setAccount(dataManager.getActiveAccountId());
				JsonScanner.scanSpyReportJSON(report, JSON.std.beanFrom(SpyReportBean.class, text), dataManager);
				return storeReport(mainFrame, report, type, text);
			}
			else if (JSONTags.reportType_BattleReport.equals(type))
			{
				BattleReport report = new BattleReport();
				report.setAccount(dataManager.getActiveAccountId());
				JsonScanner.scanBattleReportJSON(report, JSON.std.beanFrom(BattleReportBean.class, text), dataManager);
				return storeReport(mainFrame, report, type, text);
			}
			else if (JSONTags.reportType_PlanetOverview.equals(type))
				return new Result(State.unsupported, type, null, null);
			return new Result(State.invalid, type, null, "unknown type");
		}
		catch (SQLException ex)
		{
			ex.printStackTrace();
			rollback(dataManager);
			return new Result(State.error, type, null, ex.getMessage());
		}
		catch (IOException | RuntimeException ex)
		{
			// unparsable text, a missing part of the document or an unreadable date
			rollback(dataManager);
			// Only the first line of a multi-line message is sent; a missing message falls back to
			// the exception's text.
			return new Result(State.invalid, type, null, ex.getMessage() == null ? ex.toString() : ex.getMessage().split("\n")[0]);
		}
		finally
		{
			mainFrame.dbOff();
		}
	}

	/**
	 * Keeps the raw document as report data (the viewers read it again) and the notes of a report
	 * sent before.
	 */
	private static <T extends Report<T>> Result storeReport(MainFrame mainFrame, T report, String type, String text) throws SQLException
	{
		// Nothing is saved when the scanner found no position.
		if (report.getPosition() <= 0)
			return new Result(State.invalid, type, null, "no position");
		// The trimmed raw document is stored as the report data.
		report.setData(text.trim());
		report.setRetainNotes(true);
		DataManager dataManager = mainFrame.getDataManager();
		dataManager.save(report);
		dataManager.commit();
		mainFrame.updatePane();
		return new Result(State.stored, type, Position.createFromId(report.getPosition()).toString(), null);
	}

	private static void rollback(DataManager dataManager)
	{
		try
		{
			dataManager.rollback();
		}
		catch (SQLException ex)
		{
			// A failed rollback is only printed, so the caller still answers with the original
			// error.
			ex.printStackTrace();
		}
	}
}
