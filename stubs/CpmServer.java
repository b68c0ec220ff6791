/*
 * Stand-in for the web server the applet is loaded from, which keeps the agent's files under
 * /CPMAGENT/. It is not that server: on localhost at the given port it answers a GET with the file
 * of that path in the given folder, and stores the body of a POST as that file. A file it cannot
 * write is refused with 403, one it cannot find is 404.
 * Usage: java CpmServer <port> <folder>
 */
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;

public class CpmServer {
    
    public static HttpServer start(int port, Path folder) throws IOException {
        HttpServer server = HttpServer.create(
            new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1));
            byte[] body = new byte[0];
            int status = 200;
            try {
                if(exchange.getRequestMethod().equals("POST"))
                    Files.write(file, exchange.getRequestBody().readAllBytes());
                else
                    body = Files.readAllBytes(file);
            } catch (NoSuchFileException e) {
                status = 404;
            } catch (IOException e) {
                status = 403;
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }
    
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get(args[1]));
    }
}
