package com.zaltatro.common.api;

import com.zaltatro.common.d.api.ShortVideoApi;
import com.zaltatro.common.net.ServiceLocator;

/**
 * The short video API under the name some older screens use.
 */
public class ApiService {

    public static ShortVideoApi getInstance() {
        return ServiceLocator.getServiceC();
    }
}
