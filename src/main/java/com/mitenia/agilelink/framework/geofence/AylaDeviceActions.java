/*
 * Keeps the user's device actions as one list in the datum store under "actions", through a
 * DatumList whose codec calls Action.fromJson and toJson. updateAction and deleteActions each
 * fetch the stored list, build the new one in memory, write the whole list back and call the
 * caller's listener only from the save callback. The caller's error listener is passed to both the
 * fetch and the save.
 */
package com.mitenia.agilelink.framework.geofence;

import com.android.volley.Response;
import com.mitenia.agilelink.framework.DatumList;
import com.mitenia.aylasdk.error.ErrorListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The user's device actions, kept in the datum store.
 */
public class AylaDeviceActions {
    private static final DatumList<Action> _actions = new DatumList<>("actions", Action.class,
            new DatumList.Codec<Action>() {
                @Override
                public Action fromJson(JSONObject json) throws JSONException {
                    return Action.fromJson(json);
                }

                @Override
                public JSONObject toJson(Action item) throws JSONException {
                    return item.toJson();
                }
            });

    public static void fetchActions(Response.Listener<Action[]> listener, ErrorListener errorListener) {
        _actions.fetch(listener, errorListener);
    }

    /**
     * Saves an action: a new one is added, one with the same id is replaced.
     */
    public static void updateAction(final Action action, final Response.Listener<Action> listener,
                                    final ErrorListener errorListener) {
        _actions.fetchOrEmpty(new Response.Listener<List<Action>>() {
            @Override
            public void onResponse(List<Action> actions) {
                List<Action> updated = new ArrayList<>();
                for (Action a : actions) {
                    // Matching is by id: every stored action with this id is dropped and the new
                    // copy is appended, so saved [a, b, c] with b2 becomes [a, c, b2].
                    if (!a.getId().equals(action.getId())) {
                        updated.add(a);
                    }
                }
                updated.add(action);
                _actions.save(updated, new Response.Listener<List<Action>>() {
                    @Override
                    public void onResponse(List<Action> saved) {
                        // Hands back the action that was passed in, not an entry read from the
                        // store.
                        listener.onResponse(action);
                    }
                }, errorListener);
            }
        }, errorListener);
    }

    /**
     * Deletes the actions with these ids. The listener gets the ids that were there and are now
     * gone.
     */
    public static void deleteActions(final HashSet<String> actionIds,
                                     final Response.Listener<HashSet<String>> listener,
                                     final ErrorListener errorListener) {
        _actions.fetchOrEmpty(new Response.Listener<List<Action>>() {
            @Override
            public void onResponse(List<Action> actions) {
                final HashSet<String> deleted = new HashSet<>();
                List<Action> kept = new ArrayList<>();
                for (Action a : actions) {
                    // Ids that match nothing stored are left out of the reply: saved [a, b] with
                    // ids {b, x} keeps [a] and reports {b}.
                    if (actionIds.contains(a.getId())) {
                        deleted.add(a.getId());
                    } else {
                        kept.add(a);
                    }
                }
                // The kept list is written even when no id matched.
                _actions.save(kept, new Response.Listener<List<Action>>() {
                    @Override
                    public void onResponse(List<Action> saved) {
                        listener.onResponse(deleted);
                    }
                }, errorListener);
            }
        }, errorListener);
    }
}
