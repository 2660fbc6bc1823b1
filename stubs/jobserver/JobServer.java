// Stand-in for the job server (it sends the pushes; not part of the app): a small HTTP server on
// 127.0.0.1 that answers each GET and POST with 200, and records and prints each request's path and
// parameters. Start it with: java -cp target/classes jobserver.JobServer [port]
package jobserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JobServer {

	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final HttpServer server;

	/**
	 * Port 0 takes a free one.
	 */
	public JobServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String params = (query == null ? "" : query) + (query == null || body.isEmpty() ? "" : "&") + body;
		String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
				+ URLDecoder.decode(params, StandardCharsets.UTF_8);
		requests.add(request);
		System.out.println(request);
		exchange.sendResponseHeaders(200, -1);
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		JobServer jobServer = new JobServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("job server at " + jobServer.url());
	}
}
