/*
 * Talks to the automation REST service. Each public call stores its listener in a field, builds a
 * request whose URL comes from deviceServiceUrl, and sends it through the class's own Volley
 * queue. On success, the three fetch calls store the parsed bean in a field that the getters read;
 * add, update, delete and status calls discard the body. Each outcome is then posted to the main
 * thread by a notify helper. Every request is given the session manager from AMAPCore's device
 * manager. Building an instance needs MiteNia to already hold a Context.
 */
package com.pelvelin.jumppointsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.mitenia.agilelink.AppParameters;
import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.aylasdk.MiteNia;
import com.mitenia.aylasdk.error.AylaError;
import com.mitenia.aylasdk.error.ErrorListener;
import com.google.gson.Gson;

public class JPAutomationManager {
    private static final String LOG_TAG = "JPAutomationManager";
    private static final int DEFAULT_POLL_INTERVAL_MS = 15000;
    /**
     * Created and started once in the constructor; every request from this class is added here.
     */
    private final RequestQueue _deviceRequestQueue;
    /**
     * Set by fetchAutomation. Each call replaces it, so a reply to an earlier call that is still
     * pending reaches the most recently stored listener.
     */
    private AutoHandlerListener _AutoHandlerListener;
    /**
     * These three cached results stay null until their fetch first succeeds, and the merge methods
     * replace each one in full.
     */
    private AutomationInfosBean mAutomationInfoBean;
    private AutomationAllInfoBean mAutomationAllInfoBean;
    private ConditionInfo mConditionInfo;

    public AutomationInfosBean getmAutomationInfoBean() {
        return mAutomationInfoBean;
    }

    public AutomationAllInfoBean getmAutomationAllInfoBean() {
        return mAutomationAllInfoBean;
    }

    public ConditionInfo getmConditionInfo() {
        return mConditionInfo;
    }

    /**
     * Builds a Handler on the main looper and posts to it, so the listener always runs on the main
     * thread, whatever thread delivered the response.
     */
    private void notifyFetchAutoInfosSuccess() {
        Handler pd_Handler = new Handler(Looper.getMainLooper());
        pd_Handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (_AutoHandlerListener) {
                    _AutoHandlerListener.fetchAutoInfosSuccess();
                }
            }
        });
    }

    /**
     * Carries no error detail; fetchAutomation drops the AylaError before calling this.
     */
    private void notifyFetchAutoInfosFailed() {
        Handler pd_Handler = new Handler(Looper.getMainLooper());
        pd_Handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (_AutoHandlerListener) {
                    _AutoHandlerListener.fetchAutoInfosFailed();
                }
            }
        });
    }

    /**
     * Callback used only by fetchAutomation; neither method receives data, so the listener reads
     * getmAutomationInfoBean() on success.
     */
    public interface AutoHandlerListener {
        public void fetchAutoInfosSuccess();

        public void fetchAutoInfosFailed();
    }

    /**
     * The message selects the branch: an empty string calls autoRequestSuccess, and anything else
     * is passed to autoRequestFailed. The next five helpers follow the same rule, each with its
     * own listener field.
     */
    private void notifyFetchAutoAllInfo(final String errorMsg) {
        Handler pd_Handler = new Handler(Looper.getMainLooper());
        pd_Handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (_autoAllInfoListener) {
                    if (errorMsg.equals("")) {
                        _autoAllInfoListener.autoRequestSuccess();
                    } else {
                        _autoAllInfoListener.autoRequestFailed(errorMsg);
                    }

                }
            }
        });
    }

    /**
     * Reports fetchAutoCondition outcomes to _conditionListener on the main thread.
     */
    private void notifyConditionInfoMsg(final String errorMsg) {
        Handler pd_Handler = new Handler(Looper.getMainLooper());
        pd_Handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (_conditionListener) {
                    if (errorMsg.equals("")) {
                        _conditionListener.autoRequestSuccess();
                    } else {
                        _conditionListener.autoRequestFailed(errorMsg);
                    }
                }
            }
        });
    }

    /**
     * Reports addAutomation outcomes to _addAutoListener on the main thread.
     */
    private void notifyAddAutoMsg(final String errorMsg) {
        Handler pd_Handler = new Handler(Looper.getMainLooper());
        pd_Handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (_addAutoListener) {
                    if (errorMsg.equals("")) {
                        _addAutoListener.autoRequestSuccess();
                    } else {
                        _addAutoListener.autoRequestFailed(errorMsg);
                    }
                }
            }
        });
    }

    /**
     * Reports updateAutomation outcomes to _updateAutoListener on the main thread.
     */
    private void notifyUpdateAutoMsg(final String errorMsg) {
        Handler pd_Handler = new Handler(Looper.getMainLooper());
        pd_Handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (_updateAutoListener) {
                    if (errorMsg.equals("")) {
                        _updateAutoListener.autoRequestSuccess();
                    } else {
                        _updateAutoListener.autoRequestFailed(errorMsg);
                    }
                }
            }
        });
    }

    /**
     * Reports deleteAutomation outcomes to _deleteAutoListener on the main thread.
     */
    private void notifyDeleteAutoMsg(final String errorMsg) {
        Handler pd_Handler = new Handler(Looper.getMainLooper());
        pd_Handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (_deleteAutoListener) {
                    if (errorMsg.equals("")) {
                        _deleteAutoListener.autoRequestSuccess();
                    } else {
                        _deleteAutoListener.autoRequestFailed(errorMsg);
                    }
                }
            }
        });
    }

    /**
     * Reports updateAutomationStatus outcomes to _updateAutoStatusListener on the main thread.
     */
    private void notifyUpdateAutoStatusMsg(final String errorMsg) {
        Handler pd_Handler = new Handler(Looper.getMainLooper());
        pd_Handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (_updateAutoStatusListener) {
                    if (errorMsg.equals("")) {
                        _updateAutoStatusListener.autoRequestSuccess();
                    } else {
                        _updateAutoStatusListener.autoRequestFailed(errorMsg);
                    }
                }
            }
        });
    }


    /**
     * Needs MiteNia already initialised with a Context. Package-private, so instances come
     * from within this package.
     */
    JPAutomationManager() {
        // getCacheDir() is called on this Context, so it must be non-null.
        Context context = MiteNia.sharedInstance().getContext();
        Cache _deviceCache = new DiskBasedCache(context.getCacheDir(), 1024 * 1024); // 1MB cap
        Network _deviceNetwork = new BasicNetwork(new HurlStack());
        // start() launches Volley's cache and network dispatcher threads; requests added before it
        // would only wait in the queue.
        _deviceRequestQueue = new RequestQueue(_deviceCache, _deviceNetwork);
        _deviceRequestQueue.start();
    }

    /**
     * Replaces the cached bean with the response rather than combining fields. The lock is taken
     * on the previous bean only when one exists.
     */
    void mergeAutomationInfosBean(AutomationInfosBean autoinfo) {
        if (mAutomationInfoBean != null) {
            synchronized (mAutomationInfoBean) {
                mAutomationInfoBean = autoinfo;
            }
        } else {
            mAutomationInfoBean = autoinfo;
        }
    }

    /**
     * Same replace-in-full rule for the single-automation detail bean.
     */
    void mergeAutomationAllInfoBean(AutomationAllInfoBean autoallinfo) {
        if (mAutomationAllInfoBean != null) {
            synchronized (mAutomationAllInfoBean) {
                mAutomationAllInfoBean = autoallinfo;
            }
        } else {
            mAutomationAllInfoBean = autoallinfo;
        }
    }

    /**
     * Same replace-in-full rule for the condition type info.
     */
    void mergeConditionInfoInfoBean(ConditionInfo condinfo) {
        if (mConditionInfo != null) {
            synchronized (mConditionInfo) {
                mConditionInfo = condinfo;
            }
        } else {
            mConditionInfo = condinfo;
        }
    }

    /**
     * Plain concatenation with no separator added: "automations/12" becomes AUTOMATION_URL
     * followed directly by "automations/12", so the base value has to supply any slash.
     */
    public String deviceServiceUrl(String path) {
        String serviceUrl = AppParameters.AUTOMATION_URL + path;
        return serviceUrl;
    }

    /**
     * Turning caching off means Volley neither stores nor serves these responses from the disk
     * cache, so every call reaches the network.
     */
    public JPAPIRequest sendDeviceServiceRequest(JPAPIRequest request) {
        request.setShouldCache(false);
        request.logResponse();
        _deviceRequestQueue.add(request);
        return request;
    }

    //获取用户所有的自动化信息
    public void fetchAutomation(AutoHandlerListener listener) {
        _AutoHandlerListener = listener;
        // GET with null URL parameters; the whole list is parsed into AutomationInfosBean.
        String url = deviceServiceUrl("automations/");
        JPAPIRequest<AutomationInfosBean> fetchRequest =
                new JPAPIRequest<>(Request.Method.GET,
                        url,
                        null,
                        AutomationInfosBean.class,
                        AMAPCore.sharedInstance().getDeviceManager().getSessionManager(),
                        new Response.Listener<AutomationInfosBean>() {
                            @Override
                            public void onResponse(AutomationInfosBean response) {
                                Log.v(LOG_TAG, "fetchRequest" + response);
                                // The cache is updated before the notify is posted, so a listener
                                // that calls getmAutomationInfoBean() in fetchAutoInfosSuccess
                                // sees the new data.
                                mergeAutomationInfosBean(response);
                                notifyFetchAutoInfosSuccess();
                            }
                        },
                        new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError error) {
                                Log.v(LOG_TAG, "onErrorResponse");
                                // The error is logged only; the listener learns that the fetch
                                // failed but not why.
                                notifyFetchAutoInfosFailed();
                            }
                        }
                );
        sendDeviceServiceRequest(fetchRequest);

    }

    //---------auto add、delete、update、fetch

    public interface AutoRequestListener {
        void autoRequestSuccess();

        void autoRequestFailed(String string);
    }

    public interface AutoAllInfoListener {
        void fetchAutoAllInfoSuccess();

        void fetchAutoAllInfoFailed();
    }

    // get自动化信息及条件和动作等
    private AutoRequestListener _autoAllInfoListener;

    /**
     * Fetches one automation by ID: autoID 12 requests "automations/12". The parsed result
     * replaces mAutomationAllInfoBean before the listener is told.
     */
    public void fetchOneAutomationAllInfo(int autoID, AutoRequestListener listener) {
        _autoAllInfoListener = listener;
        String url = deviceServiceUrl("automations/" + autoID);
        JPAPIRequest<AutomationAllInfoBean> fetchRequest =
                new JPAPIRequest<>(Request.Method.GET,
                        url,
                        null,
                        AutomationAllInfoBean.class,
                        AMAPCore.sharedInstance().getDeviceManager().getSessionManager(),
                        new Response.Listener<AutomationAllInfoBean>() {
                            @Override
                            public void onResponse(AutomationAllInfoBean response) {
                                Log.v(LOG_TAG, "fetchRequest" + response);
                                mergeAutomationAllInfoBean(response);
                                notifyFetchAutoAllInfo("");
                            }
                        },
                        new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError error) {
                                Log.v(LOG_TAG, "onErrorResponse");
                                // The suffix keeps the message non-empty, so the failure branch is
                                // always taken; a "timeout" message arrives as "timeouterror", and
                                // a null message as "nullerror".
                                notifyFetchAutoAllInfo(error.getMessage() + "error");
                            }
                        }
                );
        sendDeviceServiceRequest(fetchRequest);
    }

    // get条件类型信息
    private AutoRequestListener _conditionListener;

    /**
     * Requests "types/" plus the raw type, so "timer" gives "types/timer"; the result is cached in
     * mConditionInfo and read with getmConditionInfo().
     */
    public void fetchAutoCondition(String type, AutoRequestListener listener) {
        _conditionListener = listener;
        String url = deviceServiceUrl("types/" + type);
        JPAPIRequest<ConditionInfo> fetchRequest =
                new JPAPIRequest<>(Request.Method.GET,
                        url,
                        null,
                        ConditionInfo.class,
                        AMAPCore.sharedInstance().getDeviceManager().getSessionManager(),
                        new Response.Listener<ConditionInfo>() {
                            @Override
                            public void onResponse(ConditionInfo response) {
                                Log.v(LOG_TAG, "fetchRequest" + response);
                                mergeConditionInfoInfoBean(response);
                                notifyConditionInfoMsg("");
                            }
                        },
                        new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError error) {
                                Log.v(LOG_TAG, "onErrorResponse");
                                // Failures arrive as the message plus " Error", for example
                                // "timeout Error", which is never empty.
                                notifyConditionInfoMsg(error.getMessage() + " Error");
                            }
                        }
                );
        sendDeviceServiceRequest(fetchRequest);
    }

    // add new automation

    private AutoRequestListener _addAutoListener;

    /**
     * Serializes only addBean.getData() with Gson and POSTs it as a JSON body through
     * JPJsonRequest. A null addBean throws before any request is sent.
     */
    public void addAutomation(AutomationAllInfoBean addBean, final AutoRequestListener listener) {
        _addAutoListener = listener;
        Gson gson = new Gson();
        String beanJson = gson.toJson(addBean.getData());
        String url = deviceServiceUrl("automations/");
        JPAPIRequest<AutomationAllInfoBean> fetchRequest =
                new JPJsonRequest<>(Request.Method.POST,
                        url,
                        beanJson,
                        null,
                        AutomationAllInfoBean.class,
                        AMAPCore.sharedInstance().getDeviceManager().getSessionManager(),
                        new Response.Listener<AutomationAllInfoBean>() {
                            @Override
                            public void onResponse(AutomationAllInfoBean response) {
                                Log.v(LOG_TAG, "fetchRequest" + response);
                                // The parsed response is only logged; nothing is cached, so the
                                // caller must fetch again to see the stored automation.
                                notifyAddAutoMsg("");
                            }
                        },
                        new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError error) {
                                Log.v(LOG_TAG, "onErrorResponse");
                                notifyAddAutoMsg(error.getMessage() + " Error");
                            }
                        }
                );
        sendDeviceServiceRequest(fetchRequest);
    }

    // update automation
    private AutoRequestListener _updateAutoListener;

    /**
     * The same data object supplies both the body and the ID in the path: an ID of 12 sends a PUT
     * to "automations/12" carrying that object as JSON.
     */
    public void updateAutomation(AutomationAllInfoBean updateBean, AutoRequestListener listener) {
        _updateAutoListener = listener;
        Gson gson = new Gson();
        String beanJson = gson.toJson(updateBean.getData());
        String url = deviceServiceUrl("automations/" + updateBean.getData().getId());
        JPAPIRequest<AutomationAllInfoBean> fetchRequest =
                new JPJsonRequest<>(Request.Method.PUT,
                        url,
                        beanJson,
                        null,
                        AutomationAllInfoBean.class,
                        AMAPCore.sharedInstance().getDeviceManager().getSessionManager(),
                        new Response.Listener<AutomationAllInfoBean>() {
                            @Override
                            public void onResponse(AutomationAllInfoBean response) {
                                Log.v(LOG_TAG, "fetchRequest" + response);
                                // As with add, the response is not cached; only success is
                                // signalled.
                                notifyUpdateAutoMsg("");
                            }
                        },
                        new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError error) {
                                Log.v(LOG_TAG, "onErrorResponse");
                                notifyUpdateAutoMsg(error.getMessage() + " Error");
                            }
                        }
                );
        sendDeviceServiceRequest(fetchRequest);
    }

    // delete automation
    private AutoRequestListener _deleteAutoListener;

    /**
     * Only the ID from deleteBean.getData() is used; it builds a DELETE to "automations/" plus
     * that ID, with no body.
     */
    public void deleteAutomation(AutomationAllInfoBean deleteBean, AutoRequestListener listener) {
        _deleteAutoListener = listener;
        String url = deviceServiceUrl("automations/" + deleteBean.getData().getId());
        JPAPIRequest<AutomationAllInfoBean> fetchRequest =
                new JPAPIRequest<>(Request.Method.DELETE,
                        url,
                        null,
                        AutomationAllInfoBean.class,
                        AMAPCore.sharedInstance().getDeviceManager().getSessionManager(),
                        new Response.Listener<AutomationAllInfoBean>() {
                            @Override
                            public void onResponse(AutomationAllInfoBean response) {
                                Log.v(LOG_TAG, "fetchRequest" + response);
                                notifyDeleteAutoMsg("");
                            }
                        },
                        new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError error) {
                                Log.v(LOG_TAG, "onErrorResponse");
                                // The failure message is the error text followed by "error" with
                                // no space.
                                notifyDeleteAutoMsg(error.getMessage() + "error");
                            }
                        }
                );
        sendDeviceServiceRequest(fetchRequest);
    }

    // set automation status


    private AutoRequestListener _updateAutoStatusListener;

    /**
     * Both values go straight into the path: aid 7 and status "on" send a PUT to
     * "automations/7/on" with no body. The response is parsed as a plain Object and only logged.
     */
    public void updateAutomationStatus(int aid, String status, AutoRequestListener listener) {
        _updateAutoStatusListener = listener;
        String url = deviceServiceUrl("automations/" + aid + "/" + status);
        JPAPIRequest<Object> fetchRequest =
                new JPAPIRequest<>(Request.Method.PUT,
                        url,
                        null,
                        Object.class,
                        AMAPCore.sharedInstance().getDeviceManager().getSessionManager(),
                        new Response.Listener<Object>() {
                            @Override
                            public void onResponse(Object response) {
                                Log.v(LOG_TAG, "fetchRequest" + response);
                                notifyUpdateAutoStatusMsg("");
                            }
                        },
                        new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError error) {
                                Log.v(LOG_TAG, "onErrorResponse");
                                notifyUpdateAutoStatusMsg(error.getMessage() + "error");
                            }
                        }
                );
        sendDeviceServiceRequest(fetchRequest);
    }
}
