// Stand-in for the mall domain's version switch service: the form key of the new goods search, from the mall parameters.
package kd.scm.mal.domain.service;

import kd.scm.common.util.ParamUtil;

public class MalVersionSwitchService {

    public String getMalNewSearchKey() {
        return ParamUtil.getSysCtrlParam("UUPIH+47DAK", "malnewsearchkey");
    }
}
