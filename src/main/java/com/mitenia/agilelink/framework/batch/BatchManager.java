/*
 * Keeps the user's batch actions as one list in the datum store under "batchActions", through a
 * DatumList whose codec calls BatchAction.fromJson and toJson. Updates and deletes each fetch the
 * stored list, build a new one in memory and write the whole list back, and only then call the
 * caller's listener from inside the save callback. updateBatchAction is the one-item case of
 * updateBatchActions and reports only that the write finished.
 */
package com.mitenia.agilelink.framework.batch;

import com.android.volley.Response;
import com.mitenia.agilelink.framework.DatumList;
import com.mitenia.aylasdk.AylaAPIRequest;
import com.mitenia.aylasdk.error.ErrorListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's batch actions, kept in the datum store.
 */
public class BatchManager {
    private static final DatumList<BatchAction> _batches = new DatumList<>("batchActions", BatchAction.class,
            new DatumList.Codec<BatchAction>() {
                @Override
                public BatchAction fromJson(JSONObject json) throws JSONException {
                    return BatchAction.fromJson(json);
                }

                @Override
                public JSONObject toJson(BatchAction item) throws JSONException {
                    return item.toJson();
                }
            });

    public static void fetchBatchActions(Response.Listener<BatchAction[]> listener, ErrorListener errorListener) {
        _batches.fetch(listener, errorListener);
    }

    /**
     * Saves a batch action: a new one is added, one with the same uuid is replaced.
     */
    public static void updateBatchAction(BatchAction batchAction,
                                         final Response.Listener<AylaAPIRequest.EmptyResponse> listener,
                                         ErrorListener errorListener) {
        ArrayList<BatchAction> list = new ArrayList<>();
        list.add(batchAction);
        // Goes through the list version, so the replace-by-uuid rule is the same for one item and
        // for many.
        updateBatchActions(list, new Response.Listener<ArrayList<BatchAction>>() {
            @Override
            public void onResponse(ArrayList<BatchAction> saved) {
                listener.onResponse(new AylaAPIRequest.EmptyResponse());
            }
        }, errorListener);
    }

    /**
     * Saves these batch actions (each added or replaced by uuid); the listener gets them back.
     */
    public static void updateBatchActions(final ArrayList<BatchAction> batchActions,
                                          final Response.Listener<ArrayList<BatchAction>> listener,
                                          final ErrorListener errorListener) {
        _batches.fetchOrEmpty(new Response.Listener<List<BatchAction>>() {
            @Override
            public void onResponse(List<BatchAction> saved) {
                List<BatchAction> updated = new ArrayList<>();
                for (BatchAction b : saved) {
                    // A stored entry is kept only when no given batch action shares its uuid;
                    // indexOf is a linear scan, so this costs stored times given comparisons.
                    if (indexOf(batchActions, b.getUuid()) < 0) {
                        updated.add(b);
                    }
                }
                // New and replaced entries are appended, so saved [A, B, C] with given [B2, D]
                // becomes [A, C, B2, D].
                updated.addAll(batchActions);
                _batches.save(updated, new Response.Listener<List<BatchAction>>() {
                    @Override
                    public void onResponse(List<BatchAction> list) {
                        // Reports the caller's list, not the stored one.
                        listener.onResponse(batchActions);
                    }
                }, errorListener);
            }
        }, errorListener);
    }

    /**
     * Deletes the batch actions with these uuids; the listener gets the uuids that were deleted.
     */
    public static void deleteBatchActions(final ArrayList<String> uuids,
                                          final Response.Listener<ArrayList<String>> listener,
                                          final ErrorListener errorListener) {
        _batches.fetchOrEmpty(new Response.Listener<List<BatchAction>>() {
            @Override
            public void onResponse(List<BatchAction> saved) {
                final ArrayList<String> deleted = new ArrayList<>();
                List<BatchAction> kept = new ArrayList<>();
                for (BatchAction b : saved) {
                    // Given uuids that match nothing stored are ignored: saved [A, B] with uuids
                    // [B, X] keeps [A] and reports [B].
                    if (uuids.contains(b.getUuid())) {
                        deleted.add(b.getUuid());
                    } else {
                        kept.add(b);
                    }
                }
                // The kept list is written even when nothing matched, in which case it equals the
                // stored list.
                _batches.save(kept, new Response.Listener<List<BatchAction>>() {
                    @Override
                    public void onResponse(List<BatchAction> list) {
                        listener.onResponse(deleted);
                    }
                }, errorListener);
            }
        }, errorListener);
    }

    /**
     * Returns the first position whose uuid equals the given one, or -1 when none does; a null
     * uuid never matches.
     */
    private static int indexOf(List<BatchAction> list, String uuid) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getUuid().equals(uuid)) {
                return i;
            }
        }
        return -1;
    }
}
