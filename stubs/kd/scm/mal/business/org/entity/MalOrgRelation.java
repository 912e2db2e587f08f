// Stand-in for the mall business module's org relation: a department with its purchase, receiving and settlement orgs.
package kd.scm.mal.business.org.entity;

import kd.bos.dataentity.entity.DynamicObject;

public class MalOrgRelation {
    private final long dptOrgId, purOrgId, rcvOrgId, settleOrgId;
    private final String dptOrgName, purOrgName, rcvOrgName, settleOrgName;

    /** From a mal_orgrelation row selected with FIELDS. */
    public MalOrgRelation(DynamicObject r) {
        dptOrgId = r.getLong("dptorg.id");
        dptOrgName = r.getString("dptorg.name");
        purOrgId = r.getLong("purorg.id");
        purOrgName = r.getString("purorg.name");
        rcvOrgId = r.getLong("rcvorg.id");
        rcvOrgName = r.getString("rcvorg.name");
        settleOrgId = r.getLong("settleorg.id");
        settleOrgName = r.getString("settleorg.name");
    }

    public static final String FIELDS = "dptorg.id,dptorg.name,purorg.id,purorg.name,rcvorg.id,rcvorg.name,settleorg.id,settleorg.name";

    public long getDptOrgId() {
        return dptOrgId;
    }

    public String getDptOrgName() {
        return dptOrgName;
    }

    public long getPurOrgId() {
        return purOrgId;
    }

    public String getPurOrgName() {
        return purOrgName;
    }

    public long getRcvOrgId() {
        return rcvOrgId;
    }

    public String getRcvOrgName() {
        return rcvOrgName;
    }

    public long getSettleOrgId() {
        return settleOrgId;
    }

    public String getSettleOrgName() {
        return settleOrgName;
    }
}
