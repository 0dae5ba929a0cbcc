/*
 * Receives an ApiRespondData through success() or error(), as the request chooses.
 */
package cn.valririo.www.http.request;

import cn.valririo.www.http.vo.ApiRespondData;

public interface ApiCallback {
    void success(ApiRespondData apiRespondData);

    void error(ApiRespondData apiRespondData);
}
