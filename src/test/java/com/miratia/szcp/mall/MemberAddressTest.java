/*
 * Exercises the member address endpoints over HTTP: saving (a body with an existing id edits that
 * row, one without adds a row), listing, detail and deletion, each scoped by a userId. Every
 * request goes through call, and callers read either errno or the data part of the reply. JUnit
 * builds a fresh instance per test method by default, so each test gets its own random user and
 * does not see other tests' rows. The tests expect only one default address per user, errno 402
 * when acting on another user's row and 501 when userId is missing.
 */
package com.miratia.szcp.mall;

import com.fasterxml.jackson.databind.JsonNode;
import com.miratia.szcp.ApiTestBase;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.RequestBuilder;

import java.util.concurrent.ThreadLocalRandom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

class MemberAddressTest extends ApiTestBase {

    /**
     * The id falls between 1,000,000 and Integer.MAX_VALUE exclusive, so user - 1, used as a
     * second user, is at least 999,999 and cannot overflow.
     */
    private final int user = ThreadLocalRandom.current().nextInt(1_000_000, Integer.MAX_VALUE);

    /**
     * Every request passes through here; send returns the reply as a JsonNode, from which callers
     * read errno or data.
     */
    private JsonNode call(RequestBuilder request) throws Exception {
        return send(request);
    }

    /**
     * The whole reply is returned, not just data, so callers can check errno.
     */
    private JsonNode save(String body) throws Exception {
        return call(post("/app/address").contentType(MediaType.APPLICATION_JSON).content(body));
    }

    /**
     * Only the data array is returned; userId is turned into a string by concatenation with "".
     */
    private JsonNode list(int userId) throws Exception {
        return call(get("/app/address/list").param("userId", "" + userId)).get("data");
    }

    @Test
    void addEditListDetailAndDelete() throws Exception {
        // A and C are both saved as default; the assertion below relies on the list returning rows
        // in the order they were added.
        save("{\"userId\":" + user + ",\"name\":\"A\",\"isDefault\":true}");
        save("{\"userId\":" + user + ",\"name\":\"B\",\"isDefault\":false}");
        save("{\"userId\":" + user + ",\"name\":\"C\",\"isDefault\":true}");
        JsonNode rows = list(user);
        assertEquals(3, rows.size());
        // A's id is kept for the edit and the detail call, and it survives the delete below.
        int a = rows.get(0).get("id").asInt();
        // the newest default address cleared A's default
        assertEquals("A false|B false|C true|", names(rows));

        // Saving with A's id edits that row: errno 0, and the final list holds A2 alone rather
        // than A plus A2.
        assertEquals(0, save("{\"id\":" + a + ",\"userId\":" + user + ",\"name\":\"A2\",\"isDefault\":false}").get("errno").asInt());
        JsonNode detail = call(get("/app/address/detail").param("userId", "" + user).param("id", "" + a)).get("data");
        assertEquals("A2", detail.get("name").asText());

        // ids is a comma-separated pair, for example "12,13" for B and C, so one delete removes
        // both.
        String ids = rows.get(1).get("id").asText() + "," + rows.get(2).get("id").asText();
        assertEquals(0, call(delete("/app/address").param("userId", "" + user).param("ids", ids)).get("errno").asInt());
        assertEquals("A2 false|", names(list(user)));
    }

    @Test
    void anotherUsersAddressIsNotFound() throws Exception {
        save("{\"userId\":" + user + ",\"name\":\"mine\",\"isDefault\":false}");
        String id = list(user).get(0).get("id").asText();
        // As user - 1 the same id is not found, errno 402, instead of returning the owner's row.
        JsonNode result = call(get("/app/address/detail").param("userId", "" + (user - 1)).param("id", id));
        assertEquals(402, result.get("errno").asInt());
    }

    @Test
    void anotherUsersAddressIsNeitherEditedNorDeleted() throws Exception {
        save("{\"userId\":" + user + ",\"name\":\"mine\",\"isDefault\":false}");
        String id = list(user).get(0).get("id").asText();
        // Saving with the owner's row id under another userId is refused with 402 rather than
        // taking the row over.
        assertEquals(402, save("{\"id\":" + id + ",\"userId\":" + (user - 1) + ",\"name\":\"taken\",\"isDefault\":false}")
                .get("errno").asInt());
        // The delete reply is not asserted; the check is that the owner's row is still listed
        // unchanged.
        call(delete("/app/address").param("userId", "" + (user - 1)).param("ids", id));
        assertEquals("mine false|", names(list(user)));
    }

    @Test
    void missingUserIdIsRefused() throws Exception {
        // Each of the four endpoints answers 501 when userId is absent, whether it would come from
        // the query string or the JSON body.
        assertEquals(501, call(get("/app/address/list")).get("errno").asInt());
        assertEquals(501, call(get("/app/address/detail").param("id", "1")).get("errno").asInt());
        assertEquals(501, save("{\"name\":\"nobody\",\"isDefault\":false}").get("errno").asInt());
        assertEquals(501, call(delete("/app/address").param("ids", "1")).get("errno").asInt());
    }

    /**
     * Flattens rows to "name isDefault|" each, for example "A false|B false|C true|", so one
     * string comparison checks order, names and default flags.
     */
    private static String names(JsonNode rows) {
        StringBuilder s = new StringBuilder();
        rows.forEach(r -> s.append(r.get("name").asText()).append(' ').append(r.get("isDefault").asBoolean()).append('|'));
        return s.toString();
    }
}
