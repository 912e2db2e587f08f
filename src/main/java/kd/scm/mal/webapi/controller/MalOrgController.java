/*
 * Exposes the mall's organization endpoints under the org mapping. Each one fetches a service from
 * MalBusinessFactory or MalOrgServiceFactory on every call and wraps the answer in
 * CustomApiResult. getOrgs turns the client's search entries into a QFilter and always queries for
 * the logged-in user. The other endpoints resolve organization lookups: user or department to org
 * relation, department to purchase orgs, purchase org to receiving orgs, settlement orgs, and the
 * administrative orgs under a settlement org. No fields are held, so each call stands alone.
 */
package kd.scm.mal.webapi.controller;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.org.entity.MalOrgRelation;
import kd.scm.mal.business.org.service.MalOrgRelationService;
import kd.scm.mal.business.org.service.MalOrgSwitchService;
import kd.scm.mal.common.info.PageInfo;
import kd.scm.mal.common.org.IMalOrgService;
import kd.scm.mal.common.org.MalOrgServiceFactory;
import kd.scm.mal.webapi.dto.ParamFilter;
import kd.scm.mal.webapi.dto.QueryOrgsParam;

/**
 * @Description 商城组织服务
 */
@ApiController(value = "mal", desc = "商城组织服务")
@ApiMapping("org")
public class MalOrgController {

    /**
     * 获取用户组织信息
     *
     * @param queryOrgsParam 查询组织参数
     * @return 组织信息
     */
    @ApiPostMapping(value = "getOrgs")
    public CustomApiResult<@ApiResponseBody("当前页组织信息") PageInfo> getOrgs(
            @ApiRequestBody(value = "获取组织参数") QueryOrgsParam queryOrgsParam) {
        // Stays null when no entry has both a field and a text, and that null is passed on to the
        // service unchanged.
        QFilter filter = null;
        // The user comes from the request context, not the body, so the body cannot widen the
        // query to another user.
        long userId = RequestContext.getOrCreate().getCurrUserId();
        if (!ObjectUtils.isEmpty(queryOrgsParam.getParamFilterList())) {
            for (ParamFilter paramFilter : queryOrgsParam.getParamFilterList()) {
                // Entries with a blank field or blank text are skipped without error, so an empty
                // list or all-blank entries leave the filter null.
                if (StringUtils.isNotBlank(paramFilter.getSearchField()) && StringUtils.isNotBlank(paramFilter.getSerarchText())) {
                    // A userId entry is only a permission check and never becomes a query
                    // condition. For example, with current user 1001, text "1001" passes and moves
                    // on, while text "1002" returns Data_Invalid.
                    if (StringUtils.equals("userId", paramFilter.getSearchField())) {
                        //只能查看当前用户的组织
                        if (Long.parseLong(paramFilter.getSerarchText()) != userId) {
                            return CustomApiResult.fail(ApiErrorCode.Data_Invalid.getStatusCode(), ResManager.loadKDString("无权查看其他用户的组织。", "MalOrgController_0", "scm-mal-webapi"));
                        }
                        continue;
                    }
                    // The first usable entry seeds the filter. Every usable entry, the first
                    // included, is then joined to it with OR when isOr is set and AND otherwise,
                    // each as a contains match wrapped in %.
                    if (filter == null) {
                        filter = new QFilter(paramFilter.getSearchField(), "like", "%" + paramFilter.getSerarchText() + "%");
                    }
                    //是否or 查询
                    if (queryOrgsParam.isOr()) {
                        filter.or(paramFilter.getSearchField(), "like", "%" + paramFilter.getSerarchText() + "%");
                    } else {
                        filter.and(paramFilter.getSearchField(), "like", "%" + paramFilter.getSerarchText() + "%");
                    }
                }
            }
        }
        // Page number and size go to the service unchecked, together with the user id and the
        // possibly null filter.
        MalOrgSwitchService malOrgSwitchService = MalBusinessFactory.serviceOf(MalOrgSwitchService.class);
        return CustomApiResult.success(malOrgSwitchService.getOrgs(userId, queryOrgsParam.getPageNum(), queryOrgsParam.getPageSize(), filter));
    }

    /**
     * 切换用户组织
     *
     * @param orgId     组织id
     * @param isDefault 是否设置为默认组织
     */
    @ApiPostMapping(value = "switchOrg")
    public CustomApiResult<Void> switchOrg(
            @ApiParam(value = "组织id", required = true, example = "100000") long orgId,
            @ApiParam(value = "是否设置为默认组织", required = true) boolean isDefault) {
        // Both values go straight to MalOrgSwitchService. Success with null data is returned
        // whenever switchOrg returns without throwing.
        MalOrgSwitchService malOrgSwitchService = MalBusinessFactory.serviceOf(MalOrgSwitchService.class);
        malOrgSwitchService.switchOrg(orgId, isDefault);
        return CustomApiResult.success(null);
    }

    /**
     * 根据用户id查其所属的组织关系
     *
     * @param userId 用户id
     * @return 组织关系
     */
    @ApiGetMapping(value = "getOrgRelationByUserId")
    public CustomApiResult<MalOrgRelation> getOrgRelationByUserId(
            @ApiParam(value = "用户id", required = true, example = "1655673329207607296") long userId) {
        // Looks up the given userId as sent; unlike getOrgs, it is not compared with the current
        // user.
        MalOrgRelationService malOrgRelationService = MalBusinessFactory.serviceOf(MalOrgRelationService.class);
        return CustomApiResult.success(malOrgRelationService.getOrgRelationByUserId(userId));
    }

    /**
     * 根据申请部门id查其所属的组织关系
     *
     * @param depOrgId 部门id
     * @return 组织关系
     */
    @ApiGetMapping(value = "getOrgRelationByDepOrgId")
    public CustomApiResult<MalOrgRelation> getOrgRelationByDepOrgId(
            @ApiParam(value = "申请部门id", required = true, example = "100000") long depOrgId) {
        MalOrgRelationService malOrgRelationService = MalBusinessFactory.serviceOf(MalOrgRelationService.class);
        return CustomApiResult.success(malOrgRelationService.getOrgRelationByDptOrgId(depOrgId));
    }

    /**
     * 获取申请部门可以创建订单的采购组织
     *
     * @param depOrgId 申请部门id
     * @return 采购组织
     */
    @ApiGetMapping(value = "getPurOrgIdListByDepId")
    public CustomApiResult<List<Long>> getPurOrgIdListByDepOrgId(
            @ApiParam(value = "申请部门id", required = true, example = "100000") long depOrgId) {
        // This org service comes from MalOrgServiceFactory rather than MalBusinessFactory, and its
        // purchase org list is returned as-is.
        IMalOrgService malOrgService = MalOrgServiceFactory.getMalOrgService();
        return CustomApiResult.success(malOrgService.getPurchaseOrgList(depOrgId));
    }

    /**
     * 获取采购组织可以创建订单的收货组织
     *
     * @param purOrgId 采购组织id
     * @return 收货组织
     */
    @ApiGetMapping(value = "getRcvOrgIdListByPurOrgId")
    public CustomApiResult<List<Long>> getRcvOrgIdListByPurOrgId(
            @ApiParam(value = "采购组织id", required = true, example = "100000") long purOrgId) {
        IMalOrgService malOrgService = MalOrgServiceFactory.getMalOrgService();
        return CustomApiResult.success(malOrgService.getInvOrgList(purOrgId));
    }

    /**
     * 获取结算组织
     *
     * @param depOrgId 部门id
     * @param rcvOrgId 收货组织id
     * @param purOrgId 采购组织id
     * @return 结算组织
     */
    @ApiGetMapping(value = "getSettleOrgIdList")
    public CustomApiResult<List<Long>> getSettleOrgIdList(
            @ApiParam(value = "申请部门id", required = true, example = "100000") long depOrgId,
            @ApiParam(value = "收货组织id", required = true, example = "100000") long rcvOrgId,
            @ApiParam(value = "采购组织id", required = true, example = "100000") long purOrgId) {
        //存在委托关系时按收货组织取，否则按申请部门取
        boolean hasRelation = MalOrgServiceFactory.hasDelegantRalation();
        // For example, with a delegation relation, rcvOrgId 200 and depOrgId 100 give orgId 200;
        // without one they give 100. The chosen id is passed second, after purOrgId.
        long orgId;
        if (hasRelation) {
            orgId = rcvOrgId;
        } else {
            orgId = depOrgId;
        }
        IMalOrgService malOrgService = MalOrgServiceFactory.getMalOrgService();
        return CustomApiResult.success(malOrgService.getSettleOrgList(purOrgId, orgId));
    }

    /**
     * 根据结算组织查其下级行政组织
     *
     * @param settleOrgId 结算组织id
     * @return 费用承担组织
     */
    @ApiGetMapping(value = "getExpenseOrgIdListBySettleOrgId")
    public CustomApiResult<List<Long>> getExpenseOrgIdListBySettleOrgId(
            @ApiParam(value = "核算组织id", required = true, example = "100000") long settleOrgId) {
        // The helper takes a list, so the single settlement id is wrapped in a one-element list.
        // The helper's list is returned without further filtering.
        List<Long> orgIds = new ArrayList<>(1);
        orgIds.add(settleOrgId);
        List<Long> subOrgIds = OrgUnitServiceHelper.getAdminOrgRelation(orgIds, true);
        return CustomApiResult.success(subOrgIds);
    }
}
