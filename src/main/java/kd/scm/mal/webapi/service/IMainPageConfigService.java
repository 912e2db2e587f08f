/*
 * Builds the full homepage configuration as one MainPageConfigDto per call.
 */
package kd.scm.mal.webapi.service;

import kd.scm.mal.webapi.dto.MainPageConfigDto;

/**
 * 商城首页配置服务
 */
public interface IMainPageConfigService {

    MainPageConfigDto getMainPageConfig();
}
