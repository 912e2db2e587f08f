// Platform stand-in: the current request's user, org and account, set from the host's settings.
package kd.bos.context;

public class RequestContext {

    private static final RequestContext current = new RequestContext();

    private final long currUserId = Long.getLong("mal.user", 100001L);
    private long orgId = Long.getLong("mal.org", 100002L);
    private final String accountId = System.getProperty("mal.account", "1001");

    public static RequestContext get() {
        return current;
    }

    public static RequestContext getOrCreate() {
        return current;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getAccountId() {
        return accountId;
    }
}
