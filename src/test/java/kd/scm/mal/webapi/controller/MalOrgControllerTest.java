/*
 * Tests MalOrgController against the EntityStore data: paged org lookup for the current user, org
 * switching, and the relations between department, purchasing, receiving, settlement and expense
 * orgs. Each test resets the store and restores the request org afterwards, because switchOrg
 * changes RequestContext. Request bodies are bound to QueryOrgsParam with Jackson, so any field a
 * test omits keeps its default.
 */
package kd.scm.mal.webapi.controller;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.host.EntityStore;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.scm.mal.business.org.entity.MalOrgRelation;
import kd.scm.mal.common.info.PageInfo;
import kd.scm.mal.webapi.dto.QueryOrgsParam;

class MalOrgControllerTest {
    private final MalOrgController controller = new MalOrgController();
    private long org;

    @BeforeEach
    void reset() {
        EntityStore.reset();
        org = RequestContext.get().getOrgId();
    }

    @AfterEach
    void restoreOrg() {
        RequestContext.get().setOrgId(org);
    }

    /**
     * Binds JSON with Jackson as a request body would be bound, so "searchText" reaches
     * ParamFilter through its setSearchText setter.
     */
    private PageInfo page(String body) throws Exception {
        return controller.getOrgs(new ObjectMapper().readValue(body, QueryOrgsParam.class)).getData();
    }

    private List<Long> ids(PageInfo page) {
        // The id may come back as any Number, so it is widened to long before comparing.
        return page.getList().stream().map(r -> ((Number) r.get("id")).longValue()).toList();
    }

    @Test
    void getOrgsPagesTheUsersOrgsByNumber() throws Exception {
        // There are 5 orgs in number order: page 1 of size 2 holds the first two, and page 3 holds
        // only the fifth.
        PageInfo first = page("{\"pageNum\": 1, \"pageSize\": 2}");
        assertEquals(5, first.getTotal());
        assertEquals(List.of(100002L, 100003L), ids(first));
        Map<String, Object> hq = first.getList().get(0), dept = first.getList().get(1);
        // The current org 100002 is not the default, while 100003 is the default but not the
        // current org.
        assertEquals(List.of(true, false, false, true), List.of(hq.get("current"), hq.get("isdefault"), dept.get("current"), dept.get("isdefault")));
        assertEquals(List.of(100006L, 100004L), ids(page("{\"pageNum\": 2, \"pageSize\": 2}")));
        assertEquals(List.of(100007L), ids(page("{\"pageNum\": 3, \"pageSize\": 2}")));
    }

    @Test
    void getOrgsRefusesAnotherUserAndFiltersByOrOrAnd() throws Exception {
        String user = "{\"paramFilterList\": [{\"searchField\": \"userId\", \"searchText\": \"%s\"}]}";
        // Filtering by the user's own id 100001 returns all 5 orgs; another user id is refused
        // with status false and error code 400.
        assertEquals(5, page(String.format(user, 100001)).getTotal());
        CustomApiResult<PageInfo> other = controller.getOrgs(new ObjectMapper().readValue(String.format(user, 100009), QueryOrgsParam.class));
        assertEquals(List.of(false, "400"), List.of(other.isStatus(), other.getErrorCode()));
        String two = "[{\"searchField\": \"name\", \"searchText\": \"dept\"}, {\"searchField\": \"number\", \"searchText\": \"HQ02\"}]";
        // With or true, the two filters give the union, 100003 and 100004; without it, both must
        // hold and nothing matches.
        assertEquals(List.of(100003L, 100004L), ids(page("{\"or\": true, \"paramFilterList\": " + two + "}")));
        assertEquals(List.of(), ids(page("{\"paramFilterList\": " + two + "}")));
        // AND still matches when one org satisfies both filters, here 100006.
        assertEquals(List.of(100006L), ids(page("{\"paramFilterList\": [{\"searchField\": \"name\", \"searchText\": \"team\"},"
                + " {\"searchField\": \"number\", \"searchText\": \"HQ01\"}]}")));
    }

    @Test
    void switchOrgChangesTheCurrentAndDefaultOrgAndRefusesOthers() throws Exception {
        // Switching with setDefault true makes 100004 both current and default; 100005 and 100007
        // are refused with KDBizException, and the current org stays as it was.
        assertTrue(controller.switchOrg(100004, true).isStatus());
        assertEquals(100004, RequestContext.get().getOrgId());
        Map<String, Object> wh = page("{\"paramFilterList\": [{\"searchField\": \"number\", \"searchText\": \"HQ02\"}]}").getList().get(0);
        assertEquals(List.of(true, true), List.of(wh.get("current"), wh.get("isdefault")));
        assertThrows(KDBizException.class, () -> controller.switchOrg(100005, false));
        assertThrows(KDBizException.class, () -> controller.switchOrg(100007, false));
        assertEquals(100004, RequestContext.get().getOrgId());
    }

    @Test
    void orgRelationsOfUserAndDepartment() {
        MalOrgRelation byUser = controller.getOrgRelationByUserId(100001).getData();
        // Relations of user 100001, in the order department, purchasing, receiving and settlement
        // org; names are returned alongside the ids.
        assertEquals(List.of(100003L, 100003L, 100004L, 100005L),
                List.of(byUser.getDptOrgId(), byUser.getPurOrgId(), byUser.getRcvOrgId(), byUser.getSettleOrgId()));
        assertEquals("Central Warehouse", byUser.getRcvOrgName());
        MalOrgRelation byDept = controller.getOrgRelationByDepOrgId(100006).getData();
        assertEquals("Cost Center East", byDept.getSettleOrgName());
    }

    @Test
    void purchaseAndReceivingOrgsOfTheRelations() {
        assertEquals(List.of(100002L, 100003L), controller.getPurOrgIdListByDepOrgId(100006).getData());
        assertEquals(List.of(100002L, 100004L), controller.getRcvOrgIdListByPurOrgId(100002).getData());
    }

    @Test
    void settleOrgsByReceivingOrgUnderDelegationElseByDepartment() {
        // Disabling the first mal_orgdelegate row drops 100005 from the result, leaving only
        // 100008.
        assertEquals(List.of(100005L, 100008L), controller.getSettleOrgIdList(100006, 100004, 100003).getData());
        EntityStore.rows("mal_orgdelegate").get(0).put("enable", false);
        assertEquals(List.of(100008L), controller.getSettleOrgIdList(100006, 100004, 100003).getData());
    }

    @Test
    void expenseOrgsAreTheOrgAndItsWholeSubTree() {
        // The list starts with the org itself; for 100002 the whole subtree follows, with 100007
        // before 100006, so the order is not by id.
        assertEquals(List.of(100005L, 100008L), controller.getExpenseOrgIdListBySettleOrgId(100005).getData());
        assertEquals(List.of(100002L, 100003L, 100004L, 100005L, 100007L, 100006L, 100008L),
                controller.getExpenseOrgIdListBySettleOrgId(100002).getData());
    }
}
