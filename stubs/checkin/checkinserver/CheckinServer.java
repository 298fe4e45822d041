// Stand-in for the HSS checkin (licence) server: always answers blocked, on 127.0.0.1.
package checkinserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * STAND-IN for the HSS checkin server (a licence-type check): on 127.0.0.1 it answers every request
 * HTTP 200 {"status":"blocked"}, i.e. it always refuses. Port 0 takes a free port.
 */
public class CheckinServer implements HttpHandler {

	private final HttpServer server;

	public CheckinServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this);
		server.start();
	}

	/** The checkin url to give the SDK (HSSAgent.init). */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/checkin";
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		byte[] body = "{\"status\":\"blocked\"}".getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		System.out.println(new CheckinServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
	}
}
