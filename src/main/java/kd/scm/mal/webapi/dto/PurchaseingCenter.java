/*
 * Carries the id and display name of one organization for the site header; the org test reads both
 * after switching orgs.
 */
package kd.scm.mal.webapi.dto;

/**
 * 采购中心: 当前组织
 */
public class PurchaseingCenter {
    private long orgId;
    private String name;

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
