/*
 * Keeps the user's automations as one list in the datum store, read and written through a
 * DatumList under the key "automations" whose codec hands each item to Automation.fromJson and
 * toJson. Every change is a read-modify-write: the private save fetches the stored list, drops the
 * entries being replaced or deleted, appends the changed ones and writes the whole list back. The
 * three public change methods differ only in what they pass to save and in what their listener
 * receives once the write has finished.
 */
package com.mitenia.agilelink.framework.automation;

import com.android.volley.Response;
import com.mitenia.agilelink.framework.DatumList;
import com.mitenia.aylasdk.AylaAPIRequest;
import com.mitenia.aylasdk.error.ErrorListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's automations, kept in the datum store.
 */
public class AutomationManager {
    /**
     * Shared by all callers of this class; Automation.fromJson and toJson are package-private, so
     * the codec has to live in this package.
     */
    private static final DatumList<Automation> _automations = new DatumList<>("automations", Automation.class,
            new DatumList.Codec<Automation>() {
                @Override
                public Automation fromJson(JSONObject json) throws JSONException {
                    return Automation.fromJson(json);
                }

                @Override
                public JSONObject toJson(Automation item) throws JSONException {
                    return item.toJson();
                }
            });

    public static void fetchAutomation(Response.Listener<Automation[]> listener, ErrorListener errorListener) {
        _automations.fetch(listener, errorListener);
    }

    /**
     * Saves an automation (added, or replaced by uuid); the listener gets all automations.
     */
    public static void updateAutomation(Automation automation, final Response.Listener<Automation[]> listener,
                                        ErrorListener errorListener) {
        ArrayList<Automation> list = new ArrayList<>();
        list.add(automation);
        // The listener is adapted here so that it gets the whole saved list as an array, not just
        // the one automation that changed.
        save(list, null, new Response.Listener<List<Automation>>() {
            @Override
            public void onResponse(List<Automation> all) {
                listener.onResponse(all.toArray(new Automation[all.size()]));
            }
        }, errorListener);
    }

    /**
     * Saves these automations (each added or replaced by uuid); the listener gets them back.
     */
    public static void updateAutomations(final ArrayList<Automation> automations,
                                         final Response.Listener<ArrayList<Automation>> listener,
                                         ErrorListener errorListener) {
        save(automations, null, new Response.Listener<List<Automation>>() {
            @Override
            public void onResponse(List<Automation> all) {
                // Hands back the caller's own list, not the saved one, so entries stored earlier
                // are not reported.
                listener.onResponse(automations);
            }
        }, errorListener);
    }

    public static void deleteAutomation(Automation automation,
                                        final Response.Listener<AylaAPIRequest.EmptyResponse> listener,
                                        ErrorListener errorListener) {
        // A delete is a save with nothing changed and this uuid marked for removal; the listener
        // only learns that the write ended.
        save(new ArrayList<Automation>(), automation.getUuid(), new Response.Listener<List<Automation>>() {
            @Override
            public void onResponse(List<Automation> all) {
                listener.onResponse(new AylaAPIRequest.EmptyResponse());
            }
        }, errorListener);
    }

    /**
     * Replaces the saved automations that have the uuid of one in `changed` (or `deletedUuid`)
     * and adds the new ones; the listener gets the whole saved list.
     */
    private static void save(final List<Automation> changed, final String deletedUuid,
                             final Response.Listener<List<Automation>> listener,
                             final ErrorListener errorListener) {
        _automations.fetchOrEmpty(new Response.Listener<List<Automation>>() {
            @Override
            public void onResponse(List<Automation> saved) {
                List<Automation> updated = new ArrayList<>();
                for (Automation a : saved) {
                    // deletedUuid is null on updates, and equals(null) is false, so then no entry
                    // is dropped by this test.
                    boolean replaced = a.getUuid().equals(deletedUuid);
                    for (Automation c : changed) {
                        // Any changed entry with the same uuid hides the saved one; its new copy
                        // is appended below instead.
                        replaced |= c.getUuid().equals(a.getUuid());
                    }
                    if (!replaced) {
                        updated.add(a);
                    }
                }
                // Changed entries go to the end, so a replaced automation moves: saved [A, B, C]
                // with changed [B2] becomes [A, C, B2], and saved [A, B, C] with deletedUuid B
                // becomes [A, C].
                updated.addAll(changed);
                // The whole list is written back, and the caller's listener and error listener are
                // passed straight on.
                _automations.save(updated, listener, errorListener);
            }
        }, errorListener);
    }
}
