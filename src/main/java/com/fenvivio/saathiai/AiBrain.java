package com.fenvivio.saathiai;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Gemini with automatic Mistral fallback. Without a key the engine is skipped.
 *  Replies are cached by normalized prompt so repeated questions cost no calls. */
public class AiBrain {

    private final SaathiAI plugin;
    private final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
    private final Map<String, String> cache = new ConcurrentHashMap<>();
    public int geminiCalls = 0, mistralCalls = 0;

    public AiBrain(SaathiAI plugin) { this.plugin = plugin; }

    /** Ask the brain; returns a short Hinglish reply or null (sync; run off main thread). */
    public String ask(String prompt) {
        // The cache key is lowercased and trimmed, so "Kya haal? " and "kya haal?" share one
        // reply. The request still sends the prompt as given.
        String key = prompt.toLowerCase(Locale.ROOT).trim();
        // Only non-null replies are stored (see below), so a failed or empty answer is asked again
        // next time.
        if (cache.containsKey(key)) return cache.get(key);
        String engine = plugin.getConfig().getString("ai.engine", "auto");
        String r = null;
        // "mistral" skips Gemini and "gemini" skips the Mistral fallback. Any other value,
        // including the default "auto", tries Gemini first and goes to Mistral when Gemini returns
        // null.
        if (!engine.equals("mistral")) r = askGemini(prompt);
        if (r == null && !engine.equals("gemini")) r = askMistral(prompt);
        if (r != null) cache.put(key, r);
        return r;
    }

    private String askGemini(String prompt) {
        String key = plugin.getConfig().getString("ai.gemini-key", "");
        String model = plugin.getConfig().getString("ai.gemini-model", "gemini-flash-lite-latest");
        // A missing or blank key returns before the counter, so the counters only count calls that
        // were actually attempted.
        if (key == null || key.isBlank()) return null;
        synchronized (this) { geminiCalls++; }
        try {
            // The 120-token cap together with the 1-2 line instruction in the suffix keeps replies
            // short enough for chat.
            String body = "{\"contents\":[{\"parts\":[{\"text\":" + json(prompt + promptSuffix()) + "}]}],"
                    + "\"generationConfig\":{\"maxOutputTokens\":120}}";
            HttpRequest req = HttpRequest.newBuilder(URI.create(plugin.getConfig().getString("ai.gemini-url",
                    "https://generativelanguage.googleapis.com/v1beta") + "/models/" + model + ":generateContent"))
                    .header("Content-Type", "application/json")
                    .header("x-goog-api-key", key)
                    .POST(HttpRequest.BodyPublishers.ofString(body))
                    .timeout(Duration.ofSeconds(20)).build();
            HttpResponse<String> resp = http.send(req, HttpResponse.BodyHandlers.ofString());
            // Any exception, including the 20 s timeout, becomes null, which lets ask() fall
            // through to Mistral.
            return extract(resp.body(), "text");
        } catch (Exception e) { return null; }
    }

    private String askMistral(String prompt) {
        String key = plugin.getConfig().getString("ai.mistral-key", "");
        String model = plugin.getConfig().getString("ai.mistral-model", "ministral-8b-latest");
        if (key == null || key.isBlank()) return null;
        synchronized (this) { mistralCalls++; }
        try {
            String body = "{\"model\":" + json(model) + ",\"messages\":[{\"role\":\"user\",\"content\":"
                    + json(prompt + promptSuffix()) + "}],\"max_tokens\":120}";
            HttpRequest req = HttpRequest.newBuilder(URI.create(
                    plugin.getConfig().getString("ai.mistral-url", "https://api.mistral.ai/v1") + "/chat/completions"))
                    .header("Content-Type", "application/json")
                    .header("Authorization", "Bearer " + key)
                    .POST(HttpRequest.BodyPublishers.ofString(body))
                    .timeout(Duration.ofSeconds(20)).build();
            HttpResponse<String> resp = http.send(req, HttpResponse.BodyHandlers.ofString());
            return extract(resp.body(), "content");
        } catch (Exception e) { return null; }
    }

    private String promptSuffix() {
        return "\nTum Minecraft ke AI saathi ho. Hinglish me 1-2 line me dost jaisa jawab do. "
             + "Agar ye koi kaam hai jo tum nahi kar sakte, to saaf batao kaunsa najdeeki kaam kar sakte ho.";
    }

    /**
     * Takes the string value of the first "key", with or without whitespace around the colon, up
     * to the next quote that is not escaped. Escaped "\n" becomes a space and other
     * escapes stay as they are.
     */
    private String extract(String body, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"").matcher(body);
        if (!m.find()) return null;
        StringBuilder sb = new StringBuilder();
        for (int p = m.end(); p < body.length(); p++) {
            char c = body.charAt(p);
            // An escape and the character after it are kept together, so an escaped backslash
            // does not hide the closing quote.
            if (c == '\\' && p + 1 < body.length()) { sb.append(c).append(body.charAt(++p)); continue; }
            if (c == '"') break;
            sb.append(c);
        }
        return sb.toString().replace("\\n", " ").trim();
    }

    private String json(String s) {
        // Backslashes are escaped first so the escapes added for quotes and newlines are not
        // doubled. No other characters are escaped.
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }
}
