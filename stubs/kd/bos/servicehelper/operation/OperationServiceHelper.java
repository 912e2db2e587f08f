// Platform stand-in: runs the after-sale request (mal_returnreq) operations on the entity store.
package kd.bos.servicehelper.operation;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class OperationServiceHelper {

    // servicestatus of a request: A applied, B in service, C finished, D cancelled.
    public static OperationResult executeOperate(String op, String entity, Object[] ids, OperateOption option) {
        OperationResult result = new OperationResult();
        // In this stub only the cancel and updatesrvschedule operations of mal_returnreq run, any
        // other gives an error result, and the option is ignored, unlike the platform, which runs
        // whatever operation the entity's metadata defines.
        if (!"mal_returnreq".equals(entity) || !List.of("cancel", "updatesrvschedule").contains(op)) {
            result.addError(String.format("Operation %s is not available on %s.", op, entity));
            return result;
        }
        for (Object id : ids) {
            DynamicObject bill = BusinessDataServiceHelper.loadSingleFromCache(id, entity);
            String error = bill == null ? String.format("Request %s does not exist.", id)
                    : "cancel".equals(op) ? cancel(bill) : updateSchedule(bill);
            if (error != null) result.addError(error);
        }
        return result;
    }

    private static String cancel(DynamicObject bill) {
        String status = bill.getString("servicestatus");
        if ("C".equals(status) || "D".equals(status)) {
            return String.format("Request %s is already %s.", bill.getString("billno"), "C".equals(status) ? "finished" : "cancelled");
        }
        bill.set("servicestatus", "D");
        return null;
    }

    // The latest progress the e-commerce side reported for the bill (mal_srvschedule: billno, schedule, status).
    private static String updateSchedule(DynamicObject bill) {
        DynamicObjectCollection reports = QueryServiceHelper.query("mal_srvschedule", "schedule,status",
                new QFilter("billno", "=", bill.getString("billno")).toArray(), "id desc", 1);
        if (reports.isEmpty()) return String.format("No service progress reported for request %s.", bill.getString("billno"));
        bill.set("schedule", reports.get(0).getString("schedule"));
        bill.set("servicestatus", reports.get(0).getString("status"));
        return null;
    }
}
