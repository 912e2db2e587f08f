// Stand-in for the mall common module's org service: which orgs may work together on an order.
package kd.scm.mal.common.org;

import java.util.List;

public interface IMalOrgService {

    List<Long> getPurchaseOrgList(long dptOrgId);

    List<Long> getInvOrgList(long purOrgId);

    List<Long> getSettleOrgList(long purOrgId, long orgId);
}
