/*
 * Tests the org-facing endpoints of MainPageApiNew: supplier business cards, paged org lookup with
 * filters, and the site header together with org switching. Each test resets EntityStore and saves
 * the current org, then restores it afterwards because switchOrg changes the request context.
 */
package kd.scm.mal.webapi.api;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.context.RequestContext;
import kd.bos.host.EntityStore;
import kd.scm.mal.business.model.menu.BussinessCard;
import kd.scm.mal.common.info.PageInfo;
import kd.scm.mal.webapi.dto.PurchaseingCenter;
import kd.scm.mal.webapi.dto.SiteNav;

class MainPageApiNewOrgTest {
    private final MainPageApiNew api = new MainPageApiNew();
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

    @SuppressWarnings("unchecked")
    private static Map<String, Object> body(String json) throws Exception {
        return new ObjectMapper().readValue(json, Map.class);
    }

    @Test
    @SuppressWarnings("unchecked")
    void bussinessCardsCountTheSuppliersApprovedGoodsOnSale() {
        List<BussinessCard> cards = (List<BussinessCard>) api.getBussinessCards(Map.of()).getData();
        assertEquals(List.of("Bright Office Supply", "Pen World"), cards.stream().map(BussinessCard::getName).toList());
        // The first card has goodsCount 4 but three goods names, so the count is not the size of
        // that name list.
        assertEquals(List.of(4, 1), cards.stream().map(BussinessCard::getGoodsCount).toList());
        assertEquals(List.of("A4 copy paper 70g", "A4 copy paper 80g", "A3 copy paper 80g"), cards.get(0).getGoodsNames());
    }

    @Test
    void getOrgsListsEnabledOrgsMatchingAllFilters() throws Exception {
        // This API pages with current and pageSize and takes filters, whereas MalOrgController
        // takes pageNum and paramFilterList.
        PageInfo page = (PageInfo) api.getOrgs(body("{\"pageSize\": 10, \"current\": 1, \"filters\": "
                + "[{\"searchField\": \"orgName\", \"searchText\": \"o\"}]}")).getData();
        assertEquals(List.of("Group HQ", "Office Supplies Team", "Central Warehouse"), page.getList().stream().map(r -> r.get("name")).toList());
        // Both filters must hold; with pageSize 1 and current 2, the second of the 2 matches is
        // returned.
        page = (PageInfo) api.getOrgs(body("{\"pageSize\": 1, \"current\": 2, \"filters\": [{\"searchField\": \"orgName\", \"searchText\": \"o\"}, "
                + "{\"searchField\": \"orgNumber\", \"searchText\": \"HQ0\"}]}")).getData();
        assertEquals(2, page.getTotal());
        assertEquals("Central Warehouse", page.getList().get(0).get("name"));
    }

    @Test
    void switchOrgShowsInTheNextSiteNav() throws Exception {
        SiteNav nav = (SiteNav) api.getSiteNav(Map.of()).getData();
        assertEquals("Group HQ", nav.getPurchaseingCenter().getName());
        // Counts the submenu entries of each top menu item, treating a null subMenuItems as 1.
        assertEquals(List.of(1, 3, 4), nav.getMenuItems().stream().map(m -> m.getSubMenuItems() == null ? 1 : m.getSubMenuItems().size()).toList());
        // A missing orgId is reported in the data rather than as a failed result; a successful
        // switch returns an empty string.
        assertEquals("orgId is null", api.switchOrg(body("{}")).getData());
        assertEquals("", api.switchOrg(body("{\"orgId\": 100003, \"setDefault\": true}")).getData());
        PurchaseingCenter center = ((SiteNav) api.getSiteNav(Map.of()).getData()).getPurchaseingCenter();
        assertEquals(List.of(100003L, "Purchasing Dept"), List.of(center.getOrgId(), center.getName()));
    }
}
