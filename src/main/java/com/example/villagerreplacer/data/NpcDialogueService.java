/*
 * Produces an NPC's chat reply. When the dialogue config is enabled, it posts the system prompt,
 * the remembered history and the player's message as a chat-style JSON request to the configured
 * endpoint. The answer is read in either Ollama's shape or the OpenAI-style choices shape, then
 * cleaned. When the config is disabled, or any step fails, it falls back to canned keyword replies
 * picked deterministically from the prompt's hash.
 */
package com.example.villagerreplacer.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;

public final class NpcDialogueService {
    private NpcDialogueService() {}

    /**
     * Never throws: every outcome, including HTTP errors and malformed JSON, becomes a reply
     * string.
     */
    public static String reply(String systemPrompt, List<NpcDialogueMemory.Message> history, String playerMessage) {
        NpcDialogueConfig config = NpcDialogueConfig.get();
        if (!config.enabled) return offlineReply(systemPrompt, playerMessage);
        try {
            JsonArray messages = new JsonArray();
            add(messages, "system", systemPrompt);
            for (NpcDialogueMemory.Message message : history) add(messages, message.role(), message.text());
            add(messages, "user", playerMessage);

            JsonObject body = new JsonObject();
            body.addProperty("model", config.model);
            body.add("messages", messages);
            // stream is set to false so that Ollama returns one JSON object instead of streamed
            // chunks.
            if ("ollama".equalsIgnoreCase(config.provider)) body.addProperty("stream", false);

            // Both the request timeout and the connect timeout are at least 5 seconds, whatever
            // the config says.
            HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(config.endpoint))
                    .timeout(Duration.ofSeconds(Math.max(5, config.timeoutSeconds)))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString()));
            // The Authorization header is sent only for a non-blank key.
            if (config.apiKey != null && !config.apiKey.isBlank()) {
                builder.header("Authorization", "Bearer " + config.apiKey.trim());
            }
            HttpResponse<String> response = HttpClient.newBuilder()
                    .connectTimeout(Duration.ofSeconds(Math.max(5, config.timeoutSeconds)))
                    .build()
                    .send(builder.build(), HttpResponse.BodyHandlers.ofString());
            // Any status outside 200–299 returns an in-character message with the code, without
            // parsing the body.
            if (response.statusCode() / 100 != 2) return "I couldn't reach my thoughts just now. (AI HTTP " + response.statusCode() + ")";
            JsonObject json = JsonParser.parseString(response.body()).getAsJsonObject();
            String text;
            if ("ollama".equalsIgnoreCase(config.provider)) {
                // Ollama shape: the text sits at message.content on the top-level object.
                text = json.getAsJsonObject("message").get("content").getAsString();
            } else {
                // OpenAI-style shape: the first choice's message.content is used.
                text = json.getAsJsonArray("choices").get(0).getAsJsonObject().getAsJsonObject("message").get("content").getAsString();
            }
            return clean(text);
        } catch (Throwable ignored) {
            return "I tried to answer, but my AI connection is unavailable. " + offlineReply(systemPrompt, playerMessage);
        }
    }

    private static void add(JsonArray array, String role, String content) {
        JsonObject object = new JsonObject();
        object.addProperty("role", role);
        object.addProperty("content", content);
        array.add(object);
    }

    /**
     * Example: "*smiles* Hi" becomes "Hi". Starred segments are removed, lines holding only dashes
     * are blanked, runs of whitespace, newlines included, collapse to one space, and the result is
     * capped at 1200 characters.
     */
    private static String clean(String text) {
        if (text == null || text.isBlank()) return "I don't know what to say yet.";
        String cleaned = text.replaceAll("\\*[^*]*\\*", "")
                .replaceAll("(?m)^\\s*[-\u2013\u2014]*\\s*$", "")
                .replaceAll("\\s{2,}", " ")
                .trim();
        if (cleaned.isBlank()) cleaned = "I don't know what to say yet.";
        return cleaned.length() <= 1200 ? cleaned : cleaned.substring(0, 1200);
    }

    private static String offlineReply(String seed, String playerMessage) {
        String message = playerMessage == null ? "" : playerMessage.toLowerCase();
        int variant = Math.floorMod(seed.hashCode(), 6);
        if (message.contains("punched you") || message.contains("hit you")) {
            return pick(variant, "Oi! What was that for?", "Hey! Keep your hands to yourself!", "Ow\u2014why did you do that?", "Was that supposed to be funny?", "Back off!", "You've got one chance to explain that.");
        }
        if (message.contains("called") && message.contains("name")) return pick(variant, "Yes? Did you need me?", "You called?", "That's my name. What's up?", "Hm? Were you looking for me?", "I'm listening.", "Right here\u2014what is it?");
        // Checking "hi " with a trailing space, or the exact message "hi", keeps words such as
        // "this" from counting as a greeting.
        if (message.contains("hello") || message.contains("hi ") || message.equals("hi")) return pick(variant, "Hello. It's good to see you.", "Hey there! How's your day going?", "Oh, hi. Need anything?", "Greetings! I hope the village is treating you well.", "Hi! I was just thinking about training.", "Well, look who showed up. Hello!");
        if (message.contains("father") || message.contains("family")) return "Family is important to me. I remember those who protect me.";
        if (message.contains("fight") || message.contains("train")) return "I can train, grow stronger, and defend the people I care about.";
        if (message.contains("follow")) return "Give me the follow command and I'll stay close.";
        if (message.contains("who are you") || message.contains("your name")) return "I'm still learning who I am through what happens here.";
        return pick(variant, "I hear you. Give me a moment to think about that.",
                "That's interesting. Tell me a little more.",
                "Hm... I hadn't looked at it that way before.",
                "You always bring me unusual things to think about.",
                "I understand. What do you want to do next?",
                "All right, I'm listening\u2014keep going.");
    }

    /**
     * floorMod keeps the index inside the options array for any variant and any array length.
     */
    private static String pick(int variant, String... options) { return options[Math.floorMod(variant, options.length)]; }
}
