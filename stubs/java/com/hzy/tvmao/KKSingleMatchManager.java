// Stands in for the IR code database SDK's one-key matcher. It narrows a list of candidate remotes
// by the user's answers: each group holds the distinct pulses that the remaining candidates send
// for one key, a working key keeps the remotes sending that pulse, and a group with no working key
// drops every remote it covered. Results come back on the main thread.
package com.hzy.tvmao;

import com.hzy.tvmao.interf.ISingleMatchResult;
import com.kookong.app.data.IrData;
import com.kookong.app.data.RcTestRemoteKeyV3;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KKSingleMatchManager {
    /** Power keys are tried first: toggle, then the separate power-on keys. */
    private static final int[] PREFERRED_FIDS = {1, 288, 297, 5907};

    /** Remaining candidates, in the order given, with their code sets. */
    private final Map<Integer, IrData> candidates = new LinkedHashMap<>();
    private final Set<Integer> triedFids = new HashSet<>();
    /** Some key of the remaining candidates has worked on the appliance. */
    private boolean confirmed;

    /**
     * Starts matching among the comma-separated remote ids. Reports onError when the list is empty,
     * not numeric, or names a remote this type doesn't have. Groups always hold the pulses of one
     * key, which is the one-key mode the app asks for (isOneKeyMatch).
     */
    public void getMatchKey(int deviceType, String remoteIds, boolean isOneKeyMatch, final ISingleMatchResult result) {
        candidates.clear();
        triedFids.clear();
        confirmed = false;
        IrCodeStore store = IrCodeStore.get();
        boolean ok = store != null && remoteIds != null && !remoteIds.trim().isEmpty();
        if (ok) {
            for (String id : remoteIds.split(",")) {
                IrData data = null;
                try {
                    data = store.irData(Integer.parseInt(id.trim()), deviceType);
                } catch (NumberFormatException e) {
                    // reported below
                }
                if (data == null) {
                    ok = false;
                    break;
                }
                candidates.put(data.rid, data);
            }
        }
        if (!ok) {
            candidates.clear();
            KookongSDK.post(new Runnable() {
                @Override
                public void run() {
                    result.onError();
                }
            });
            return;
        }
        next(result);
    }

    /** The appliance answered this key: only the remotes that send its pulse stay. */
    public void keyIsWorking(RcTestRemoteKeyV3 key, ISingleMatchResult result) {
        candidates.keySet().retainAll(key.rids);
        triedFids.add(key.fid);
        confirmed = true;
        next(result);
    }

    /** The appliance answered none of the group's keys: every remote the group covered goes. */
    public void groupKeyNotWork(List<RcTestRemoteKeyV3> groupKey, ISingleMatchResult result) {
        for (RcTestRemoteKeyV3 key : groupKey) {
            candidates.keySet().removeAll(key.rids);
            triedFids.add(key.fid);
        }
        next(result);
    }

    private void next(final ISingleMatchResult result) {
        Runnable answer;
        final List<RcTestRemoteKeyV3> group = candidates.isEmpty() ? null : nextGroup();
        // With no key left to try and none that worked, nothing can be matched.
        if (candidates.isEmpty() || (group == null && !confirmed)) {
            answer = new Runnable() {
                @Override
                public void run() {
                    result.onNotMatchIR();
                }
            };
        } else {
            final String first = String.valueOf(candidates.keySet().iterator().next());
            answer = new Runnable() {
                @Override
                public void run() {
                    if (group == null) {
                        result.onMatchedIR(first);
                    } else {
                        result.onNextGroupKey(group);
                    }
                }
            };
        }
        KookongSDK.post(answer);
    }

    /**
     * The next group to try, or null when a key has worked and the candidates can't be told apart
     * any more (one left, or all alike).
     */
    private List<RcTestRemoteKeyV3> nextGroup() {
        if (candidates.size() == 1 && confirmed) {
            return null;
        }
        List<Integer> fids = new ArrayList<>();
        for (int fid : PREFERRED_FIDS) {
            fids.add(fid);
        }
        for (IrData data : candidates.values()) {
            for (IrData.IrKey key : data.keys) {
                if (!fids.contains(key.fid)) {
                    fids.add(key.fid);
                }
            }
        }
        List<RcTestRemoteKeyV3> fallback = null;
        for (int fid : fids) {
            if (triedFids.contains(fid)) {
                continue;
            }
            List<RcTestRemoteKeyV3> group = group(fid);
            int covered = 0;
            for (RcTestRemoteKeyV3 key : group) {
                covered += key.rids.size();
            }
            if (group.size() > 1 || (!group.isEmpty() && covered < candidates.size())) {
                return group;
            }
            if (fallback == null && !group.isEmpty()) {
                fallback = group;
            }
        }
        // Nothing splits the candidates: until a key has worked one more key is tried, so the
        // user confirms the remote works at all.
        return confirmed ? null : fallback;
    }

    /** One test key per distinct pulse that the candidates send for this fid. */
    private List<RcTestRemoteKeyV3> group(int fid) {
        Map<String, RcTestRemoteKeyV3> byPulse = new LinkedHashMap<>();
        for (IrData data : candidates.values()) {
            for (IrData.IrKey key : data.keys) {
                if (key.fid != fid || key.pulse == null || key.pulse.isEmpty()) {
                    continue;
                }
                RcTestRemoteKeyV3 test = byPulse.get(key.pulse);
                if (test == null) {
                    test = new RcTestRemoteKeyV3();
                    test.fid = fid;
                    test.functionName = key.fkey;
                    test.pulseData = key.pulse;
                    byPulse.put(key.pulse, test);
                }
                test.rids.add(data.rid);
                break;
            }
        }
        return new ArrayList<>(byPulse.values());
    }
}
