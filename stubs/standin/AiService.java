/*
 * Stand-in for the Gemini and Mistral AI services (no language model here): on 127.0.0.1 it answers
 * generateContent in Gemini's shape, pretty-printed, and chat/completions in Mistral's shape, compact,
 * with a short Hinglish sentence made from the first line of the prompt it was sent.
 */
package standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpServer;

public final class AiService {
    private static final Pattern PROMPT = Pattern.compile("\"(?:text|content)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private AiService() { }

    /** Args: port gemini-key mistral-key. */
    public static void main(String[] args) throws IOException {
        HttpServer s = start(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("AI stand-in on http://127.0.0.1:" + s.getAddress().getPort());
    }

    /** Port 0 takes a free port. A request without its service's key gets 401. */
    public static HttpServer start(int port, String geminiKey, String mistralKey) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", x -> {
            boolean gemini = x.getRequestURI().getPath().endsWith(":generateContent");
            boolean mistral = x.getRequestURI().getPath().endsWith("/chat/completions");
            Matcher m = PROMPT.matcher(new String(x.getRequestBody().readAllBytes(), UTF_8));
            int status = !(gemini || mistral) ? 404
                    : !(gemini ? geminiKey.equals(x.getRequestHeaders().getFirst("x-goog-api-key"))
                        : ("Bearer " + mistralKey).equals(x.getRequestHeaders().getFirst("Authorization"))) ? 401
                    : !m.find() ? 400 : 200;
            // the prompt's first line, still JSON-escaped, is echoed back
            String reply = status != 200 ? null
                    : "\"Tumne pucha: '" + m.group(1).split("\\\\n")[0] + "' - main tumhara saathi hoon, mine ya ghar bolo!\"";
            String out = reply == null ? "{\"error\":{\"code\":" + status + "}}" : gemini ? """
                    {
                      "candidates": [
                        {
                          "content": {
                            "parts": [
                              {
                                "text": %s
                              }
                            ],
                            "role": "model"
                          }
                        }
                      ]
                    }
                    """.formatted(reply)
                    : "{\"object\":\"chat.completion\",\"choices\":[{\"index\":0,\"message\":{\"role\":\"assistant\",\"content\":"
                    + reply + "},\"finish_reason\":\"stop\"}]}";
            byte[] bytes = out.getBytes(UTF_8);
            x.getResponseHeaders().set("Content-Type", "application/json");
            x.sendResponseHeaders(status, bytes.length);
            x.getResponseBody().write(bytes);
            x.close();
        });
        server.start();
        return server;
    }
}
