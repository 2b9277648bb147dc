// Stands in for the IR code database SDK's callback of one-key matching; called on the main thread.
package com.hzy.tvmao.interf;

import com.kookong.app.data.RcTestRemoteKeyV3;

import java.util.List;

public interface ISingleMatchResult {

    /** No candidate remote is left. */
    void onNotMatchIR();

    /** The next keys to try, one per distinct pulse among the remaining candidates. */
    void onNextGroupKey(List<RcTestRemoteKeyV3> testKeyList);

    /** Only one remote fits the answers given. */
    void onMatchedIR(String remoteId);

    /** The candidate list was bad (empty, not numbers, or an unknown remote id). */
    void onError();
}
