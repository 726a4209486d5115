// Stand-in for the dialogue service's chat endpoint, a local model server that cannot be had
// here. It answers both request shapes on this machine: POST /api/chat (Ollama) and POST
// /v1/chat/completions (OpenAI chat completions). The reply is computed from the request: it
// names the model, counts the messages it was given and answers the last user message.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class ChatServer implements AutoCloseable {
    private final HttpServer server;

    private ChatServer(HttpServer server) { this.server = server; }

    /** Starts on the loopback address; port 0 takes any free port. */
    public static ChatServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/chat", exchange -> answer(exchange, false));
        server.createContext("/v1/chat/completions", exchange -> answer(exchange, true));
        server.start();
        return new ChatServer(server);
    }

    public int port() { return server.getAddress().getPort(); }

    @Override public void close() { server.stop(0); }

    private static void answer(HttpExchange exchange, boolean openAi) throws IOException {
        JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray messages = request.getAsJsonArray("messages");
        String said = "";
        for (int i = 0; i < messages.size(); i++) {
            JsonObject message = messages.get(i).getAsJsonObject();
            if ("user".equals(message.get("role").getAsString())) said = message.get("content").getAsString();
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("role", "assistant");
        reply.addProperty("content", request.get("model").getAsString() + " heard " + messages.size() + " messages. You said: " + said);
        JsonObject body = new JsonObject();
        if (openAi) {
            JsonObject choice = new JsonObject();
            choice.add("message", reply);
            JsonArray choices = new JsonArray();
            choices.add(choice);
            body.add("choices", choices);
        } else {
            body.add("message", reply);
            body.addProperty("done", true);
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** Serves until stopped, on the port given or 11434, the default the dialogue config names. */
    public static void main(String[] args) throws IOException {
        ChatServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 11434);
        System.out.println("Stand-in chat server on http://localhost:" + server.port() + "/api/chat and /v1/chat/completions");
    }
}
