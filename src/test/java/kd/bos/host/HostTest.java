package kd.bos.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HostTest {

    @BeforeEach
    void reset() {
        EntityStore.reset();
    }

    private static JsonNode json(String[] answer) throws Exception {
        return Host.JSON.readTree(answer[1]);
    }

    @Test
    void missingRequiredParameterAndUnknownRouteAreJsonAnswers() throws Exception {
        String[] missing = Host.handle("GET", "/kapi/v2/mal/returnreq/cancel?other=1", null);
        assertEquals("400", missing[0]);
        assertFalse(json(missing).get("status").asBoolean());
        assertEquals("billno is required", json(missing).get("message").asText());
        assertFalse(missing[1].contains("Exception"));

        String[] unknown = Host.handle("POST", "/kapi/app/mal/MainPageApiNew/noSuchMethod", "{}");
        assertEquals("404", unknown[0]);
        assertFalse(json(unknown).get("status").asBoolean());
    }

    @Test
    void webApiGetsTheBodyAsMapWithIntegers() throws Exception {
        String[] page = Host.handle("POST", "/kapi/app/mal/MainPageApiNew/getOrgs", "{\"pageSize\":10,\"current\":1}");
        assertEquals("200", page[0]);
        assertTrue(json(page).get("success").asBoolean(), page[1]);
    }

    @Test
    void escapingExceptionIsA500WithItsMessageOnly() throws Exception {
        // getOrgs unboxes pageSize: without it the method throws
        String[] failed = Host.handle("POST", "/kapi/app/mal/MainPageApiNew/getOrgs", "");
        assertEquals("500", failed[0]);
        assertFalse(json(failed).get("message").asText().isEmpty());
        assertFalse(failed[1].contains("\tat "));
    }
}
