// Stand-in for the mall module's entity metadata util: field display names from the bos_fieldmeta rows.
package kd.scm.mal.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class EntityMetaDataUtil {

    /** The field's display name, or the field key when the metadata has none. */
    public static String getFieldName(String entity, String field) {
        DynamicObject meta = QueryServiceHelper.queryOne("bos_fieldmeta", "name",
                new QFilter("entity", "=", entity).and("field", "=", field).toArray());
        return meta == null ? field : meta.getString("name");
    }
}
