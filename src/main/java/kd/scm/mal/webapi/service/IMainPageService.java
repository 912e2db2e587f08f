/*
 * Loads single homepage parts for the channel that a rank string selects, plus the category
 * navigation for a goods source.
 */
package kd.scm.mal.webapi.service;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 商城首页按频道（排序号）加载的内容
 */
public interface IMainPageService {

    JSONObject loadJdProducts(String rank);

    JSONObject getNavJo(String source);

    JSONObject loadMalSwiper(String rank);

    JSONObject loadBottombox(String rank);

    JSONObject loadStoreBody(String rank);

    JSONArray loadCardBody(String rank);
}
