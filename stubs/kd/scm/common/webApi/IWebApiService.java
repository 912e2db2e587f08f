// Stand-in for the common module's web API service interface, served by the host.
package kd.scm.common.webApi;

import java.util.Map;

import kd.bos.entity.api.ApiResult;

public interface IWebApiService {

    ApiResult service(Map<String, Object> map);
}
