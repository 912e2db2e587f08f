/*
 * Header navigation payload that pairs the current organization with the menu tree; the org test
 * reads both, and a MenuItem may have a null subMenuItems list.
 */
package kd.scm.mal.webapi.dto;

import java.util.List;

import kd.scm.mal.business.model.menu.MenuItem;

/**
 * 头部导航: 采购中心（当前组织）和菜单
 */
public class SiteNav {
    private PurchaseingCenter purchaseingCenter;
    private List<MenuItem> menuItems;

    public PurchaseingCenter getPurchaseingCenter() {
        return purchaseingCenter;
    }

    public void setPurchaseingCenter(PurchaseingCenter purchaseingCenter) {
        this.purchaseingCenter = purchaseingCenter;
    }

    public List<MenuItem> getMenuItems() {
        return menuItems;
    }

    public void setMenuItems(List<MenuItem> menuItems) {
        this.menuItems = menuItems;
    }
}
