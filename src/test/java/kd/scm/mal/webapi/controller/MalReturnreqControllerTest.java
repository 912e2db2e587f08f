/*
 * Checks cancel and updateSchedule of MalReturnreqController on the return requests of the
 * reloaded store. Each test reads the rows back with EntityStore.byId to see what the call wrote.
 */
package kd.scm.mal.webapi.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.EntityStore;

class MalReturnreqControllerTest {
    private final MalReturnreqController controller = new MalReturnreqController();

    @BeforeEach
    void reset() {
        EntityStore.reset();
    }

    @Test
    void cancel() {
        assertTrue(controller.cancel("RR-0001").isStatus());
        assertEquals("D", EntityStore.byId("mal_returnreq", 8401).get("servicestatus"));
    }

    @Test
    void updateScheduleTakesTheLatestReport() {
        assertTrue(controller.updateSchedule("RR-0003").isStatus());
        assertEquals("Refund paid", EntityStore.byId("mal_returnreq", 8403).get("schedule"));
    }

    @Test
    void refusedOperationsAndUnknownBill() {
        // Cancelling a request that is already cancelled fails with code 611. Unknown bill numbers
        // give 404 from both calls. updateSchedule fails with a message when no progress has been
        // reported.
        assertEquals("611", controller.cancel("RR-0002").getErrorCode());
        assertEquals("Request RR-0002 is already cancelled.", controller.cancel("RR-0002").getMessage());
        assertEquals("No service progress reported for request RR-0001.", controller.updateSchedule("RR-0001").getMessage());
        assertEquals("404", controller.cancel("RR-9999").getErrorCode());
        assertEquals("404", controller.updateSchedule("RR-9999").getErrorCode());
    }
}
