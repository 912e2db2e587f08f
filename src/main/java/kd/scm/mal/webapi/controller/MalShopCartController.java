/*
 * Exposes shopping-cart operations through the open API under the "shopcart" mapping. It covers
 * adding goods, reading the cart, deleting items, changing quantities, and turning selected cart
 * items into an order request for MalPlaceOrderService. Each endpoint looks up its service from
 * MalBusinessFactory per call and wraps the outcome in a CustomApiResult. Error handling differs
 * between endpoints. addToCart converts only KDBizException into a Data_Invalid failure, while
 * toPlaceOrder logs any Exception and returns it as Data_Invalid. The other endpoints let
 * exceptions propagate. toPlaceOrder rejects an empty selection first and then copies the selected
 * items into a MalToPlaceOrderParam through prepareToPlaceOrderParam.
 */
package kd.scm.mal.webapi.controller;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.placeorder.entity.MalToPlaceOrderItem;
import kd.scm.mal.business.placeorder.entity.MalToPlaceOrderParam;
import kd.scm.mal.business.placeorder.service.MalPlaceOrderService;
import kd.scm.mal.business.placeorder.vo.MalPlaceOrderVo;
import kd.scm.mal.business.shopcart.service.MalShopCartService;
import kd.scm.mal.business.shopcart.vo.MalCartItemVo;
import kd.scm.mal.business.shopcart.vo.MalCartVo;

@ApiController(value = "mal", desc = "商城购物车服务")
@ApiMapping(value = "shopcart")
public class MalShopCartController {

    /**
     * Static logger that only toPlaceOrder uses, to record stack traces of failed orders.
     */
    private static final Log log = LogFactory.getLog(MalShopCartController.class.getName());

    @ApiPostMapping("addToCart")
    public CustomApiResult<Void> addToCart(@ApiParam(value = "商品id", required = true, example = "1718241682136516608") Long goodsId,
                                                                        @ApiParam(value = "电商平台", required = true, example = "1") String platform,
                                                                        @ApiParam(value = "加购数量", required = true, example = "10") BigDecimal qty) {
        try{
            MalShopCartService malShopCartService = MalBusinessFactory.serviceOf(MalShopCartService.class);
            // A KDBizException from the service becomes a Data_Invalid failure carrying its
            // message. Other exception types are not caught here.
            malShopCartService.addToCart(goodsId,platform,qty);
        }catch (KDBizException e){
            return CustomApiResult.fail(ApiErrorCode.Data_Invalid.getStatusCode(),e.getMessage());
        }
        // The response type is Void, so success carries a null body.
        return CustomApiResult.success(null);
    }

    @ApiPostMapping("getCart")
    public CustomApiResult<@ApiResponseBody("当前用户购物车信息") MalCartVo> getCart(@ApiParam("收货地址id") Long receiptId){
        // receiptId has no required flag and is passed through unchanged, so it may be null.
        MalShopCartService malShopCartService = MalBusinessFactory.serviceOf(MalShopCartService.class);
        return CustomApiResult.success(malShopCartService.getCart(receiptId));
    }

    @ApiPostMapping("deleteCartItems")
    public CustomApiResult<Void> deleteCartItems(@ApiParam(value = "购物车商品id列表", required = true, example = "[1718241682136516608]") List<Long> goodsIds){
        MalShopCartService malShopCartService = MalBusinessFactory.serviceOf(MalShopCartService.class);
        // The id list goes to the service without any check here.
        malShopCartService.deleteCartItems(goodsIds);
        return CustomApiResult.success(null);
    }

    @ApiPostMapping("modifyCartItemQty")
    public CustomApiResult<Void> updateCartItemQty(@ApiParam(value = "商品id", required = true, example = "1718241682136516608") Long goodsId,
                                                                                  @ApiParam(value = "电商平台", required = true, example = "1") String platform,
                                                                                  @ApiParam(value = "修改数量", required = true, example = "10") BigDecimal qty){
        MalShopCartService malShopCartService = MalBusinessFactory.serviceOf(MalShopCartService.class);
        // There is no try/catch here, unlike in addToCart, so a KDBizException from the service is
        // not turned into a Data_Invalid result.
        malShopCartService.modifyCartItemQty(goodsId,platform,qty);
        return CustomApiResult.success(null);
    }

    // 下单
    @ApiPostMapping("toPlaceOrder")
    public CustomApiResult<MalPlaceOrderVo> toPlaceOrder(@ApiParam(value = "选中的购物车商品", required = true) List<MalCartItemVo> selectedCartItemVoList,
                                         @ApiParam(value = "收货地址id", required = true) Long receiptId,
                                         @ApiParam(value = "下单组织id") Long orgId){
        // An empty selection returns Data_NotFound before any service lookup or parameter
        // building.
        if (ObjectUtils.isEmpty(selectedCartItemVoList)) {
            // The text is loaded by key MalShopCartController_8 in scm-mal-webapi, and the literal
            // acts as its default.
            return CustomApiResult.fail(ApiErrorCode.Data_NotFound.getStatusCode(), ResManager.loadKDString("请勾选购物车商品进行结算。", "MalShopCartController_8", "scm-mal-webapi"));
        }

        // The parameter is built outside the try block, so an exception while copying items is not
        // caught by the handler below.
        MalToPlaceOrderParam malToPlaceOrderParam = prepareToPlaceOrderParam(selectedCartItemVoList, receiptId,orgId);
        try{
            MalPlaceOrderService malPlaceOrderService = MalBusinessFactory.serviceOf(MalPlaceOrderService.class);
            MalPlaceOrderVo malPlaceOrderVo = malPlaceOrderService.toPlaceOrder(malToPlaceOrderParam);
            return CustomApiResult.success(malPlaceOrderVo);
        } catch (Exception e){
            // The full stack trace goes to the log, while the caller receives only the exception
            // message.
            log.error(ExceptionUtil.getStackTrace(e));
            // Any Exception, including runtime errors, is reported with the Data_Invalid code.
            return CustomApiResult.fail(ApiErrorCode.Data_Invalid.getStatusCode(), e.getMessage());
        }
    }

    /**
     * Only the receipt id, the ordering organization and, for each item, qty, goods id, goods
     * number and platform are copied. Every other MalCartItemVo field is dropped.
     */
    private MalToPlaceOrderParam prepareToPlaceOrderParam(List<MalCartItemVo> selectedCartItemVoList, Long receiptId, Long orgId) {
        MalToPlaceOrderParam malToPlaceOrderParam = new MalToPlaceOrderParam();
        malToPlaceOrderParam.setReceiptId(receiptId);

        // 设置下单组织
        if (orgId == null || orgId== 0L) {
            orgId = RequestContext.get().getOrgId();
        }
        malToPlaceOrderParam.setDptOrgId(orgId);

        // The list is sized to the selection and gets exactly one order item per cart item, in the
        // same order, with duplicates kept.
        List<MalToPlaceOrderItem> malToPlaceOrderItems = new ArrayList<>(selectedCartItemVoList.size());
        MalToPlaceOrderItem malToPlaceOrderItem = null;
        for (MalCartItemVo selectedCartItemVo : selectedCartItemVoList){
            // A fresh instance is created each pass, so the reused variable never makes two list
            // entries share one object.
            malToPlaceOrderItem = new MalToPlaceOrderItem();
            malToPlaceOrderItem.setQty(selectedCartItemVo.getQty());
            malToPlaceOrderItem.setGoodsId(selectedCartItemVo.getGoodsId());
            malToPlaceOrderItem.setGoodsNumber(selectedCartItemVo.getGoodsNumber());
            malToPlaceOrderItem.setPlatform(selectedCartItemVo.getPlatform());
            malToPlaceOrderItems.add(malToPlaceOrderItem);
        }
        malToPlaceOrderParam.setMalToPlaceOrderItemList(malToPlaceOrderItems);
        return malToPlaceOrderParam;
    }

}
