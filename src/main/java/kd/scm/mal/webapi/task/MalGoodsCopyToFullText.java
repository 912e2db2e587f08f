/*
 * Scheduled job that copies records of pmm_prodmanage into the full-text store through
 * GoodsFullTextUpdate and logs the task description before and after the run, together with the
 * record count the copy returns.
 */
package kd.scm.mal.webapi.task;

import java.text.MessageFormat;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.logging.BizLog;
import kd.bos.schedule.executor.AbstractTask;
import kd.scm.common.fulltext.GoodsFullTextUpdate;

/**
 * 将商品数据同步到全文库中 的定时任务
 *
 */
@Deprecated
public class MalGoodsCopyToFullText extends AbstractTask {

    /**
     * Loaded once when the class initialises, so both log lines reuse the same localized text.
     */
    private static final String info = getInfo();

    private static String getInfo() {
        return ResManager.loadKDString("定期将商城商品同步到全文检索库。",
                "MalGoodsCopyToFullText_0", "scm-mal-webapi");
    }

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map)
            throws KDException {
        BizLog.log(this.getClass() + info);
        int count = new GoodsFullTextUpdate().copyDataToFullText("pmm_prodmanage", false);
        // MessageFormat fills {0} with the class, {1} with info and {2} with count; a count of
        // 1234 prints as "1,234".
        BizLog.log(MessageFormat.format(ResManager.loadKDString("{0}{1}，共更新了：{2}笔记录。",
                "MalGoodsCopyToFullText_1", "scm-mal-webapi"), this.getClass(), info, count));
    }

}
