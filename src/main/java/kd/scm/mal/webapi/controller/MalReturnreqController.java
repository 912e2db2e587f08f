/*
 * Runs two actions on after-sale request bills in mal_returnreq, looked up by bill number: cancel
 * and updatesrvschedule. Both methods follow the same path. They query the ids whose billno
 * matches, then run the named operation on all of them in one OperationServiceHelper call with the
 * same option variables. The OperationResult is then mapped to one of three outcomes: success
 * text, error code 611 with the operation's error details, or Data_NotFound when nothing matches.
 */
package kd.scm.mal.webapi.controller;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.common.util.ExceptionUtil;

@ApiController(value = "mal", desc = "售后申请单服务")
@ApiMapping("returnreq")
public class MalReturnreqController implements Serializable {
    /**
     * 取消售后申请单
     *
     * @param billno 售后申请单编号
     * @return 执行结果
     */
    @ApiGetMapping(value = "cancel")
    public CustomApiResult<String> cancel(
            @ApiParam(value = "售后申请单编号", required = true) String billno) {
        // Both are set only on the failure paths; the single fail return at the end reads them.
        String errorCode = null;
        String errorMessage = null;
        QFilter qFilter = new QFilter("billno", "=", billno);
        // Only id and billno are read. Every row matching the billno is collected, and all of them
        // are cancelled in the same call.
        DynamicObjectCollection dynList = QueryServiceHelper.query("mal_returnreq", "id,billno", qFilter.toArray());
        if (dynList != null && !dynList.isEmpty()) {
            List<Long> ids = new ArrayList<>();
            for (DynamicObject dyn : dynList) {
                ids.add(dyn.getLong("id"));
            }
            // Both methods set isStrict to false and ishasright to true, passed as strings.
            OperateOption option = OperateOption.create();
            option.setVariableValue("isStrict", String.valueOf(false));
            option.setVariableValue("ishasright", String.valueOf(true));
            OperationResult result = OperationServiceHelper.executeOperate("cancel", "mal_returnreq", ids.toArray(), option);

            // A null result is treated the same as a failed one.
            if (result != null && result.isSuccess()) {
                return CustomApiResult.success(ResManager.loadKDString("取消售后申请单成功。", "MalReturnreqController_0", "scm-mal-webapi"));
            } else {
                // With a null result or blank error details, the localized fallback text becomes
                // the message.
                String message = result == null ? null : ExceptionUtil.getErrorInfoDetails(result.getAllErrorOrValidateInfo());
                errorCode = "611";
                if (StringUtils.isBlank(message)) {
                    message = ResManager.loadKDString("取消售后申请单失败。", "MalReturnreqController_1", "scm-mal-webapi");
                }
                errorMessage = message;
            }
        } else {
            // Reached when the query returns null or no rows, for example for a mistyped bill
            // number.
            errorCode = ApiErrorCode.Data_NotFound.getStatusCode();
            errorMessage = ResManager.loadKDString("暂无相关数据", "MalReturnreqController_2", "scm-mal-webapi");
        }
        return CustomApiResult.fail(errorCode, errorMessage);
    }

    /**
     * 同步售后申请单进度
     *
     * @param billno 售后申请单编号
     * @return 执行结果
     */
    @ApiGetMapping(value = "updateSchedule")
    public CustomApiResult<String> updateSchedule(
            @ApiParam(value = "售后申请单编号", required = true) String billno) {
        String errorCode = null;
        String errorMessage = null;
        QFilter qFilter = new QFilter("billno", "=", billno);
        // Same lookup as cancel; only the operation key updatesrvschedule and the message keys
        // differ.
        DynamicObjectCollection dynList = QueryServiceHelper.query("mal_returnreq", "id,billno", qFilter.toArray());
        if (dynList != null && !dynList.isEmpty()) {
            List<Long> ids = new ArrayList<>();
            for (DynamicObject dyn : dynList) {
                ids.add(dyn.getLong("id"));
            }
            OperateOption option = OperateOption.create();
            option.setVariableValue("isStrict", String.valueOf(false));
            option.setVariableValue("ishasright", String.valueOf(true));
            OperationResult result = OperationServiceHelper.executeOperate("updatesrvschedule", "mal_returnreq", ids.toArray(), option);

            if (result != null && result.isSuccess()) {
                return CustomApiResult.success(ResManager.loadKDString("更新售后申请单进度成功。", "MalReturnreqController_3", "scm-mal-webapi"));
            } else {
                String message = result == null ? null : ExceptionUtil.getErrorInfoDetails(result.getAllErrorOrValidateInfo());
                // This is the same 611 code cancel uses, so the two failures are told apart by
                // endpoint, not by code.
                errorCode = "611";
                if (StringUtils.isBlank(message)) {
                    message = ResManager.loadKDString("更新售后申请单进度失败。", "MalReturnreqController_4", "scm-mal-webapi");
                }
                errorMessage = message;
            }
        } else {
            errorCode = ApiErrorCode.Data_NotFound.getStatusCode();
            // Reuses cancel's not-found message key, MalReturnreqController_2.
            errorMessage = ResManager.loadKDString("暂无相关数据", "MalReturnreqController_2", "scm-mal-webapi");
        }
        return CustomApiResult.fail(errorCode, errorMessage);
    }
}
