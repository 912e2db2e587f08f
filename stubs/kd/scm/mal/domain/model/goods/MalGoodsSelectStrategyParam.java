// Stand-in for the mall domain's goods selection parameter: source, count, category and the configuring bill.
package kd.scm.mal.domain.model.goods;

public class MalGoodsSelectStrategyParam {

    private final String source;
    private final int count;
    private final String categoryLongNumber;
    private final long promotionId;
    private final String entity;

    public MalGoodsSelectStrategyParam(String source, int count, String categoryLongNumber) {
        this(source, count, categoryLongNumber, 0L, null);
    }

    public MalGoodsSelectStrategyParam(String source, int count, String categoryLongNumber, long promotionId, String entity) {
        this.source = source;
        this.count = count;
        this.categoryLongNumber = categoryLongNumber;
        this.promotionId = promotionId;
        this.entity = entity;
    }

    public String getSource() { return source; }
    public int getCount() { return count; }
    public String getCategoryLongNumber() { return categoryLongNumber; }
    public long getPromotionId() { return promotionId; }
    public String getEntity() { return entity; }
}
