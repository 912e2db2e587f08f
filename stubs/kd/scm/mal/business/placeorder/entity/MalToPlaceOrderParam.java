// Stand-in for the mall business module's place-order parameter: receipt address, ordering org and items.
package kd.scm.mal.business.placeorder.entity;

import java.util.List;

public class MalToPlaceOrderParam {
    private Long receiptId, dptOrgId;
    private List<MalToPlaceOrderItem> malToPlaceOrderItemList;

    public Long getReceiptId() { return receiptId; }
    public void setReceiptId(Long receiptId) { this.receiptId = receiptId; }
    public Long getDptOrgId() { return dptOrgId; }
    public void setDptOrgId(Long dptOrgId) { this.dptOrgId = dptOrgId; }
    public List<MalToPlaceOrderItem> getMalToPlaceOrderItemList() { return malToPlaceOrderItemList; }
    public void setMalToPlaceOrderItemList(List<MalToPlaceOrderItem> list) { this.malToPlaceOrderItemList = list; }
}
