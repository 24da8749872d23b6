/*
 * Stand-in for the club's REST server, which can't be had here. A small HTTP server on 127.0.0.1 (the
 * host/port of the JVM system property "club.server", the same one that Utils.Constants reads) that
 * answers every call of the app from data in memory, seeded from seed.json beside this folder:
 *   <server>/api/...        the REST calls (Volley and Retrofit), JSON in and out, always HTTP 200 with the
 *                           outcome in the body's "code" ("200", "400", "401"), as the callers read it;
 *   any GET of an image     (a path ending in .png/.jpg/.jpeg/.gif/.webp) gets placeholder.png;
 *   POST <server>/stub/reset reloads the seed (what reset() uses when another class loader runs the server).
 *   POST <server>/stub/reset?without=<site> reloads it without that site's parks (reset(site), a site with no parks).
 * Not part of the app: compiled with the tests only.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class ClubServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String UNAUTHORIZED = "Session expirée, veuillez vous reconnecter.";

    private static HttpServer sServer;
    private static JsonObject sData;
    private static byte[] sPlaceholder;
    /** Issued token -> the client object in sData. */
    private static final Map<String, JsonObject> sTokens = new HashMap<>();

    /** Starts the server once; does nothing if it already runs (in this or another class loader, or process). */
    public static synchronized void start() {
        if (sServer != null) {
            return;
        }
        URI uri = URI.create(serverUrl());
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
            load(null);
            sPlaceholder = readFile("placeholder.png");
            server.createContext("/", ClubServer::handle);
            server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "club-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            sServer = server;
            System.out.println("Serveur du club : " + uri);
        } catch (BindException e) {
            // the port is taken: the club server already runs there (another class loader or process)
            System.out.println("Serveur du club déjà actif sur " + uri);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Reloads the seed data and forgets every token, so a test starts from a clean state. */
    public static void reset() {
        reset(null);
    }

    /** Like reset(), then takes away the parks of the given site (when not null): a site with no parks. */
    public static void reset(String siteWithoutParcs) {
        if (sServer != null) {
            load(siteWithoutParcs);
            return;
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(serverUrl() + "stub/reset"
                    + (siteWithoutParcs == null ? "" : "?without=" + URLEncoder.encode(siteWithoutParcs, StandardCharsets.UTF_8))).openConnection();
            c.setRequestMethod("POST");
            c.getResponseCode();
            c.disconnect();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        start();
        // the server's dispatcher thread keeps the JVM running
    }

    private static String serverUrl() {
        String url = System.getProperty("club.server", "http://127.0.0.1:8089/");
        return url.endsWith("/") ? url : url + "/";
    }

    private static synchronized void load(String siteWithoutParcs) {
        sData = GSON.fromJson(new String(readFile("seed.json"), StandardCharsets.UTF_8), JsonObject.class);
        for (Iterator<JsonElement> it = sData.getAsJsonArray("parcs").iterator(); it.hasNext(); ) {
            if (str(it.next().getAsJsonObject(), "site").equals(siteWithoutParcs)) {
                it.remove();
            }
        }
        sTokens.clear();
    }

    /** From the class path (Surefire, test-classes) or else from stubs/server/ under the working directory. */
    private static byte[] readFile(String name) {
        try (InputStream in = ClubServer.class.getResourceAsStream("/" + name)) {
            if (in != null) {
                return in.readAllBytes();
            }
            return Files.readAllBytes(new File("stubs/server/" + name).toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject body = text.isBlank() ? new JsonObject() : GSON.fromJson(text, JsonObject.class);
                JsonObject reply;
                String json;
                synchronized (ClubServer.class) {
                    reply = api(path.substring(5), query(ex.getRequestURI().getRawQuery()), body,
                            ex.getRequestHeaders().getFirst("X-Auth-Token"));
                    json = GSON.toJson(reply != null ? reply : error("404", "Service introuvable.", false));
                }
                System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + json.substring(0, Math.min(json.length(), 80)));
                send(ex, reply != null ? 200 : 404, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/stub/reset")) {
                load(query(ex.getRequestURI().getRawQuery()).get("without"));
                send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (ex.getRequestMethod().equals("GET") && path.toLowerCase().matches(".*\\.(png|jpe?g|gif|webp)")) {
                send(ex, 200, "image/png", sPlaceholder);
            } else {
                send(ex, 404, "text/plain", "introuvable".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** The reply of one REST call, or null when the name is unknown. */
    private static JsonObject api(String name, Map<String, String> query, JsonObject body, String token) {

        // public calls: no token needed
        switch (name) {
            case "parcs":
                return ok(parcs(query.get("location"), null, query.get("cat"), true));
            case "parcPhotos":
                return ok(parcs(null, query.get("code"), query.get("type"), false));
            case "products": {
                JsonArray list = new JsonArray();
                for (JsonElement p : sData.getAsJsonArray("products")) {
                    if (str(p.getAsJsonObject(), "site").equals(query.get("district"))) {
                        list.add(p);
                    }
                }
                JsonObject reply = ok(null);
                reply.add("offerList", list);
                return reply;
            }
            case "sliders":
                return ok(sData.get("sliders"));
            case "newsText": {
                for (JsonElement n : sData.getAsJsonArray("news")) {
                    if (str(n.getAsJsonObject(), "site").equals(query.get("site"))) {
                        return ok(n);
                    }
                }
                return ok(null);
            }
            case "login":
                return login(body);
            case "register":
                return register(body);
            case "emailSendLink": {
                String mail = str(body, "mail");
                if (clientByMail(mail) == null) {
                    return error("400", "Aucun compte n'est associé à cette adresse mail.", false);
                }
                return ok(object("message", object("message", "Un lien de réinitialisation a été envoyé à " + mail + ".")));
            }
        }

        // member calls: X-Auth-Token must be a token issued by login
        JsonObject client = token == null ? null : sTokens.get(token);
        switch (name) {
            case "soldeWithEmail": case "assigneCarte": case "voucherPointsConvert": case "useVoucher":
            case "getClientUsers": case "setClientUsers": case "delClientUsers": case "parrainerquelquUn":
            case "boiteMessagerie": case "historiqueAchat": case "listeCadeauxOffres":
                if (client == null) {
                    // the points calls read their error text from message.message
                    return error("401", UNAUTHORIZED, name.equals("voucherPointsConvert") || name.equals("useVoucher"));
                }
                break;
            default:
                return null;
        }
        switch (name) {
            case "soldeWithEmail": {
                JsonObject c = clientByMail(str(body, "email"));
                return c == null ? error("400", "Client introuvable.", false) : ok(c.get("points"));
            }
            case "assigneCarte":
                return assignCard(client, str(body, "code_carte"));
            case "voucherPointsConvert":
                return convert(client, body.has("pointsConvertir") ? body.get("pointsConvertir").getAsInt() : 0);
            case "useVoucher":
                return useVoucher(client, body.getAsJsonArray("data"));
            case "getClientUsers":
                return withMessage(ok(client.get("members")), "Liste des membres de la famille.");
            case "setClientUsers":
                return addMember(client, body);
            case "delClientUsers": {
                JsonArray members = client.getAsJsonArray("members");
                for (int i = 0; i < members.size(); i++) {
                    if (str(members.get(i).getAsJsonObject(), "id").equals(str(body, "id_user"))) {
                        members.remove(i);
                        return withMessage(ok(null), "Le membre a été retiré.");
                    }
                }
                return error("400", "Membre introuvable.", false);
            }
            case "parrainerquelquUn":
                return invite(body.get("mail"));
            case "boiteMessagerie":
                return withMessage(ok(client.get("messages")), "Boîte de messagerie.");
            case "historiqueAchat":
                return withMessage(ok(client.get("history")), "Historique des achats.");
            default: // listeCadeauxOffres
                return offers();
        }
    }

    /** The parks of a site (or of a code, "" or null = all), their pois limited to a type when one is given. */
    private static JsonArray parcs(String site, String code, String type, boolean bySite) {
        JsonArray list = new JsonArray();
        for (JsonElement e : sData.getAsJsonArray("parcs")) {
            JsonObject parc = e.getAsJsonObject();
            if (bySite ? !str(parc, "site").equals(site) : (code != null && !code.isEmpty() && !str(parc, "code").equals(code))) {
                continue;
            }
            JsonObject copy = parc.deepCopy();
            if (type != null && !type.isEmpty()) {
                JsonArray pois = new JsonArray();
                for (JsonElement poi : parc.getAsJsonArray("pois")) {
                    if (str(poi.getAsJsonObject(), "type").equals(type)) {
                        pois.add(poi);
                    }
                }
                if (bySite && pois.size() == 0) {
                    continue;
                }
                copy.add("pois", pois);
            }
            list.add(copy);
        }
        return list;
    }

    private static JsonObject login(JsonObject body) {
        JsonObject c = clientByMail(str(body, "login"));
        if (c == null || !str(c, "password").equals(str(body, "password"))) {
            return error("400", "Login ou mot de passe incorrect.", false);
        }
        String token = randomCode(32, "0123456789abcdef");
        sTokens.put(token, c);
        JsonObject user = object("id", c.get("userId"));
        JsonObject client = new JsonObject();
        for (String key : new String[]{"id", "firstname", "lastname", "mail", "phone", "address", "birthday", "points", "clientType", "carte"}) {
            client.add(key, c.get(key));
        }
        user.add("client", client);
        JsonObject response = object("user", user);
        response.addProperty("token", token);
        return ok(response);
    }

    private static JsonObject register(JsonObject body) {
        String[] keys = {"firstname", "lastname", "mail", "phone", "password"};
        for (String key : keys) {
            if (str(body, key).isEmpty()) {
                return error("400", "Veuillez saisir tous les champs.", false);
            }
        }
        if (clientByMail(str(body, "mail")) != null) {
            return error("400", "Cette adresse mail est déjà utilisée.", false);
        }
        JsonArray clients = sData.getAsJsonArray("clients");
        JsonObject c = new JsonObject();
        c.addProperty("id", nextId(clients, "id"));
        c.addProperty("userId", nextId(clients, "userId"));
        for (String key : keys) {
            c.addProperty(key, str(body, key));
        }
        c.addProperty("address", "");
        c.add("birthday", null);
        c.addProperty("points", 0);
        c.add("clientType", object("type", "Particulier"));
        c.add("carte", null);
        c.add("members", new JsonArray());
        c.add("messages", new JsonArray());
        c.add("history", new JsonArray());
        clients.add(c);
        return withMessage(ok(object("id", c.get("id"))), "Votre compte a été créé avec succès.");
    }

    private static JsonObject assignCard(JsonObject client, String code) {
        if (code.isEmpty()) {
            return error("400", "Veuillez saisir le numéro de la carte.", false);
        }
        for (JsonElement e : sData.getAsJsonArray("clients")) {
            JsonElement carte = e.getAsJsonObject().get("carte");
            if (e != client && carte != null && carte.isJsonObject() && str(carte.getAsJsonObject(), "code").equals(code)) {
                return error("400", "Cette carte est déjà assignée à un autre client.", false);
            }
        }
        JsonObject carte = object("code", code);
        carte.add("type", object("name", "Classique"));
        client.add("carte", carte);
        return withMessage(ok(carte), "Carte assignée avec succès.");
    }

    private static JsonObject convert(JsonObject client, int points) {
        int balance = client.get("points").getAsInt();
        if (points <= 0) {
            return error("400", "Le nombre de points à convertir est invalide.", true);
        }
        if (points > balance) {
            return error("400", "Solde de points insuffisant : vous avez " + balance + " points.", true);
        }
        String voucher = spend(client, points, "Conversion de " + points + " points");
        JsonObject response = object("remainingPoints", String.valueOf(balance - points));
        response.addProperty("voucher", voucher);
        JsonObject reply = ok(response);
        reply.add("message", object("message", "Votre voucher a été créé avec succès."));
        return reply;
    }

    /** Body {"id_client":.., "data":[{"code":<product code>, "nb":"1"}, ...]}: pays the products in points. */
    private static JsonObject useVoucher(JsonObject client, JsonArray data) {
        int total = 0;
        List<String> names = new ArrayList<>();
        for (JsonElement e : data == null ? new JsonArray() : data) {
            JsonObject item = e.getAsJsonObject();
            JsonObject product = null;
            for (JsonElement p : sData.getAsJsonArray("products")) {
                if (str(p.getAsJsonObject(), "code").equals(str(item, "code"))) {
                    product = p.getAsJsonObject();
                }
            }
            if (product == null) {
                return voucherError("Produit introuvable.");
            }
            int nb = item.has("nb") ? item.get("nb").getAsInt() : 1;
            total += nb * product.get("fidelityPriceNbr").getAsInt();
            names.add(str(product, "name"));
        }
        if (names.isEmpty()) {
            return voucherError("Aucun produit choisi.");
        }
        int balance = client.get("points").getAsInt();
        if (total > balance) {
            return voucherError("Solde de points insuffisant : ce produit coûte " + total + " points, vous en avez " + balance + ".");
        }
        JsonObject reply = ok(null);
        reply.addProperty("response", spend(client, total, String.join(", ", names)));
        reply.add("message", object("message", "Votre voucher a été créé avec succès."));
        return reply;
    }

    private static JsonObject voucherError(String text) {
        // UseVoucherResponse.response is a string, which the callers need non-null even on "400"
        JsonObject reply = error("400", text, true);
        reply.addProperty("response", "");
        return reply;
    }

    /** Takes the points, adds the purchase to the history and returns the new voucher's code. */
    private static String spend(JsonObject client, int points, String label) {
        client.addProperty("points", client.get("points").getAsInt() - points);
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of("Africa/Tunis"));
        String voucher = "V" + randomCode(8, "0123456789ABCDEFGHJKLMNPQRSTUVWXYZ");
        JsonObject entry = object("id_historique", voucher);
        entry.addProperty("creationDate", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx")));
        entry.addProperty("montant", String.valueOf(points));
        entry.addProperty("libelle", label + " (voucher " + voucher + ")");
        client.getAsJsonArray("history").add(entry);
        return voucher;
    }

    private static JsonObject addMember(JsonObject client, JsonObject body) {
        JsonObject member = new JsonObject();
        int id = 500;
        for (JsonElement c : sData.getAsJsonArray("clients")) {
            id = Math.max(id, nextId(c.getAsJsonObject().getAsJsonArray("members"), "id"));
        }
        member.addProperty("id", id);
        for (String key : new String[]{"firstname", "lastname", "lienParente"}) {
            if (str(body, key).isEmpty()) {
                return error("400", "Veuillez saisir tous les champs.", false);
            }
            member.addProperty(key, str(body, key));
        }
        client.getAsJsonArray("members").add(member);
        return withMessage(ok(member), "Le membre a été ajouté.");
    }

    /** Refuses the mails of clients and of people already invited; invites the others. */
    private static JsonObject invite(JsonElement mails) {
        JsonArray list = mails == null ? new JsonArray() : mails.isJsonArray() ? mails.getAsJsonArray() : new JsonArray();
        if (mails != null && mails.isJsonPrimitive()) {
            list.add(mails);
        }
        JsonArray invitations = sData.getAsJsonArray("invitations");
        List<String> refused = new ArrayList<>();
        for (JsonElement e : list) {
            String mail = e.getAsString().trim();
            boolean invited = false;
            for (JsonElement i : invitations) {
                invited |= i.getAsString().equalsIgnoreCase(mail);
            }
            if (invited || clientByMail(mail) != null) {
                refused.add(mail);
            } else {
                invitations.add(mail);
            }
        }
        if (list.size() == 0) {
            return error("400", "Aucun destinataire.", false);
        }
        if (!refused.isEmpty()) {
            // InviteFragment shows the message's second word: the refused mails, joined without spaces
            return error("400", "Destinataires " + String.join(",", refused) + " déjà inscrits ou parrainés.", false);
        }
        return withMessage(ok(list), "Invitations envoyées.");
    }

    /** The shop offers of both sites: "cadeaux" priced in points, "produits" priced in dinars. */
    private static JsonObject offers() {
        JsonArray gifts = new JsonArray();
        JsonArray products = new JsonArray();
        for (JsonElement e : sData.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject gift = new JsonObject();
            JsonObject product = new JsonObject();
            for (String key : new String[]{"code", "name", "description", "site"}) {
                gift.add(key, p.get(key));
                product.add(key, p.get(key));
            }
            gift.add("price", p.get("fidelityPriceNbr"));
            product.add("price", p.get("price"));
            gifts.add(gift);
            products.add(product);
        }
        JsonObject response = object("cadeaux", gifts);
        response.add("produits", products);
        return withMessage(ok(response), "Liste des cadeaux et offres.");
    }

    private static JsonObject clientByMail(String mail) {
        for (JsonElement e : sData.getAsJsonArray("clients")) {
            if (str(e.getAsJsonObject(), "mail").equalsIgnoreCase(mail.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static int nextId(JsonArray list, String key) {
        int max = 0;
        for (JsonElement e : list) {
            max = Math.max(max, e.getAsJsonObject().get(key).getAsInt());
        }
        return max + 1;
    }

    private static String randomCode(int length, String chars) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** A string member, "" when absent or null. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject object(String key, Object value) {
        JsonObject o = new JsonObject();
        o.add(key, value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        return o;
    }

    /** {"code":"200","response":<response>} (no "response" when null). */
    private static JsonObject ok(JsonElement response) {
        JsonObject o = object("code", "200");
        if (response != null) {
            o.add("response", response);
        }
        return o;
    }

    private static JsonObject withMessage(JsonObject reply, String message) {
        reply.addProperty("message", message);
        return reply;
    }

    /** {"code":..,"message":"text"}, or "message":{"message":"text"} where the caller reads it nested. */
    private static JsonObject error(String code, String text, boolean nested) {
        JsonObject o = object("code", code);
        o.add("message", nested ? object("message", text) : GSON.toJsonTree(text));
        return o;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                String key = i < 0 ? pair : pair.substring(0, i);
                String value = i < 0 ? "" : pair.substring(i + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
