/*
 * Wraps the Retrofit interface HHApiService in a lazily created shared client that adds an
 * Authorization header to every request and turns each response into an Rx Flowable of the data
 * the caller wants. Each public request method builds the same chain. It calls the service, then
 * checkError, which fails the stream with an ApiException unless the result's status code is 200,
 * 201 or 204. Methods that return data then unwrap the body with applyTransArray or
 * applyTransObject. Every chain ends with applySchedulers, which turns any error into an
 * ApiException and runs the call on the io scheduler while delivering results on the Android main
 * thread.
 */
package com.pelvelin.http;

import android.os.Environment;

import com.mitenia.agilelink.AppParameters;
import com.mitenia.agilelink.framework.AMAPCore;
import com.pelvelin.http.bean.AcStateBean;
import com.pelvelin.http.bean.BatchBean;
import com.pelvelin.http.bean.CustomButtonBean;
import com.pelvelin.http.bean.CustomChannelBean;
import com.pelvelin.http.bean.IotDeviceBean;
import com.pelvelin.http.bean.IrDataBean;
import com.pelvelin.http.bean.IrDeviceBean;
import com.pelvelin.http.gson_converter.GsonConverterFactory;
import com.pelvelin.http.result.HttpResultBase;
import com.pelvelin.http.result.HttpResultWithBody;
import com.pelvelin.http.result.HttpResultWithObjectBody;
import com.pelvelin.smarthome.fragments.IrController.LogUtil;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.reactivestreams.Publisher;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class HHApiClient {

    /**
     * Created by the first getInstance call and returned by every later one, so the OkHttp client,
     * Retrofit and the service proxy are built only once.
     */
    private static HHApiClient instance;

    /**
     * Retrofit-generated implementation of HHApiService that every public request method calls
     * first.
     */
    private HHApiService apiService;
    private Retrofit retrofit;

    public static HHApiClient getInstance() {
        if (instance == null) {
            instance = new HHApiClient();
        }
        return instance;
    }

    /**
     * Builds the stack once. The OkHttp client stamps the Authorization header, and Retrofit is
     * bound to AppParameters.HH_BASE_URL with Gson conversion and the RxJava2 call adapter, which
     * is what lets the service methods return Flowables.
     */
    private HHApiClient() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        LogUtil.d(chain.request().method() + " request - " + chain.request().url());
                        // The token is read from the session manager on each request rather than
                        // once at build time, so a changed token is used without rebuilding the
                        // client. The header value is the prefix "auth_token " followed by that
                        // token.
                        String token = "auth_token " + AMAPCore.sharedInstance().getSessionManager().getAccessToken();
                        // header() replaces any existing Authorization value rather than adding a
                        // second header.
                        Request request = chain.request().newBuilder().header("Authorization",token).build();
                        return chain.proceed(request);
                    }
                })
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(AppParameters.HH_BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        apiService = retrofit.create(HHApiService.class);
        // Installs a process-wide handler for errors RxJava cannot deliver to a subscriber, such
        // as errors raised after disposal. Without it RxJava rethrows them and the app crashes;
        // here they are only printed.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Emits the single IotDeviceBean from the response's object body.
     */
    public Flowable<IotDeviceBean> registerIotDevice(IotDeviceBean iotDeviceBean) {
        return apiService.registerIotDevice(iotDeviceBean)
                .flatMap(this.<HttpResultWithObjectBody<IotDeviceBean>>checkError())
                .flatMap(this.<HttpResultWithObjectBody<IotDeviceBean>, IotDeviceBean>applyTransObject())
                .compose(this.<IotDeviceBean>applySchedulers());
    }

    /**
     * The bean's device_id fills the path and the whole bean goes in the body; the raw result is
     * emitted unchanged.
     */
    public Flowable<HttpResultBase> updateIotDevice(IotDeviceBean iotDeviceBean) {
        return apiService.updateIotDevice(iotDeviceBean.getDevice_id(), iotDeviceBean)
                .flatMap(this.<HttpResultBase>checkError())
                .compose(this.<HttpResultBase>applySchedulers());
    }

    /**
     * Emits the whole device list as one List item, not one item per device.
     */
    public Flowable<List<IotDeviceBean>> getAllIotDevice() {
        return apiService.getIotDeviceList()
                .flatMap(this.<HttpResultWithBody<IotDeviceBean>>checkError())
                .flatMap(this.<HttpResultWithBody<IotDeviceBean>, IotDeviceBean>applyTransArray())
                .compose(this.<List<IotDeviceBean>>applySchedulers());
    }


    public Flowable<HttpResultBase> deleteIotDevice(String deviceId) {
        return apiService.deleteIotDevice(deviceId)
                .flatMap(this.<HttpResultBase>checkError())
                .compose(this.<HttpResultBase>applySchedulers());
    }

    /**
     * Sends the file as a multipart form part named "file", always typed image/png, with the full
     * given path used as the part's filename.
     */
    public Flowable<HttpResultBase> uploadIotDeviceIcon(String deviceId, String filePath) {
        File file = new File(filePath);
        // The file is read only when OkHttp writes the request body, so an unreadable path shows
        // up as a stream error, which applySchedulers wraps with code 400.
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/png"), file);
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", filePath, fileBody)
                .build();
        return apiService.uploadIotDeviceIcon(deviceId, requestBody)
                .flatMap(this.<HttpResultBase>checkError())
                .compose(this.<HttpResultBase>applySchedulers());
    }

    /**
     * Only the outcome matters here: a non-success status becomes an ApiException carrying that
     * status and the server's message.
     */
    public Flowable<HttpResultBase> checkName(String userId, String deviceName) {
        return apiService.verifyName(userId, deviceName)
                .flatMap(this.<HttpResultBase>checkError())
                .compose(this.<HttpResultBase>applySchedulers());
    }

    /**
     * The endpoint answers with a list body, and only its first element is emitted.
     */
    public Flowable<IrDeviceBean> registerIrDevice(String deviceId, IrDeviceBean irDeviceBean) {
        return apiService.registerIrDevice(deviceId, irDeviceBean)
                .flatMap(this.<HttpResultWithBody<IrDeviceBean>>checkError())
                .flatMap(this.<HttpResultWithBody<IrDeviceBean>, IrDeviceBean>applyTransArray())
                .flatMap(new Function<List<IrDeviceBean>, Publisher<IrDeviceBean>>() {
                    @Override
                    public Publisher<IrDeviceBean> apply(List<IrDeviceBean> irDeviceBeans) throws Exception {
                        // An empty list makes get(0) throw; applySchedulers turns that into an
                        // ApiException with code 400.
                        return Flowable.just(irDeviceBeans.get(0));
                    }
                })
                .compose(this.<IrDeviceBean>applySchedulers());
    }

    /**
     * The device is identified solely by the bean's subdevice_id.
     */
    public Flowable<HttpResultBase> deleteIrDevice(IrDeviceBean irDeviceBean) {
        return apiService.deleteIrDevice(irDeviceBean.getSubdevice_id())
                .flatMap(this.<HttpResultBase>checkError())
                .compose(this.<HttpResultBase>applySchedulers());
    }

    public Flowable<HttpResultBase> updateIrDevice(IrDeviceBean irDeviceBean) {
        return apiService.updateIrDevice(irDeviceBean.getSubdevice_id(), irDeviceBean)
                .flatMap(this.<HttpResultBase>checkError())
                .compose(this.<HttpResultBase>applySchedulers());
    }

    /**
     * Lists the IR sub-devices registered under the given device id as one List item.
     */
    public Flowable<List<IrDeviceBean>> getAllIrDevice(String deviceId) {
        return apiService.getAllIrDevice(deviceId)
                .flatMap(this.<HttpResultWithBody<IrDeviceBean>>checkError())
                .flatMap(this.<HttpResultWithBody<IrDeviceBean>, IrDeviceBean>applyTransArray())
                .compose(this.<List<IrDeviceBean>>applySchedulers());
    }

    /**
     * Same multipart form as uploadIotDeviceIcon, sent to the sub-device icon path.
     */
    public Flowable<HttpResultBase> uploadIrDeviceIcon(String deviceId, String filePath) {
        File file = new File(filePath);
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/png"), file);
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", filePath, fileBody)
                .build();
        return apiService.uploadIrDeviceIcon(deviceId, requestBody)
                .flatMap(this.<HttpResultBase>checkError())
                .compose(this.<HttpResultBase>applySchedulers());
    }

    public Flowable<HttpResultBase> uploadIrData(IrDataBean irDataBean) {
        return apiService.uploadIrData(irDataBean)
                .flatMap(this.<HttpResultBase>checkError())
                .compose(this.<HttpResultBase>applySchedulers());
    }

    /**
     * Fetches by numeric id and emits the single IrDataBean object body.
     */
    public Flowable<IrDataBean> getIrData(int irDataId) {
        return apiService.getIrData(irDataId)
                .flatMap(this.<HttpResultWithObjectBody<IrDataBean>>checkError())
                .flatMap(this.<HttpResultWithObjectBody<IrDataBean>, IrDataBean>applyTransObject())
                .compose(this.<IrDataBean>applySchedulers());
    }
    
    /**
     * Posted under the state's own subdevice_id, so the bean must carry it.
     */
    public Flowable<HttpResultBase> uploadAcState(AcStateBean state) {
        return apiService.uploadAcState(state.getSubdevice_id(), state)
                .flatMap(this.<HttpResultBase>checkError())
                .compose(this.<HttpResultBase>applySchedulers());
    }

    /**
     * Emits every AC state stored for the IR device as a single list.
     */
    public Flowable<List<AcStateBean>> getAcState(IrDeviceBean irDeviceBean) {
        return apiService.getAcState(irDeviceBean.getSubdevice_id())
                .flatMap(this.<HttpResultWithBody<AcStateBean>>checkError())
                .flatMap(this.<HttpResultWithBody<AcStateBean>, AcStateBean>applyTransArray())
                .compose(this.<List<AcStateBean>>applySchedulers());
    }

    /**
     * As in registerIrDevice, the response is a list and only its first channel is emitted; an
     * empty list ends in an ApiException with code 400.
     */
    public Flowable<CustomChannelBean> uploadChannel(String subDeviceId, CustomChannelBean channelBean) {
        return apiService.uploadChannel(subDeviceId,channelBean)
                .flatMap(this.<HttpResultWithBody<CustomChannelBean>>checkError())
                .flatMap(this.<HttpResultWithBody<CustomChannelBean>, CustomChannelBean>applyTransArray())
                .flatMap(new Function<List<CustomChannelBean>, Publisher<CustomChannelBean>>() {
                    @Override
                    public Publisher<CustomChannelBean> apply(List<CustomChannelBean> customChannelBeans) throws Exception {
                                return Flowable.just(customChannelBeans.get(0));
                            }
                        })
                .compose(this.<CustomChannelBean>applySchedulers());
    }

    /**
     * The bean must carry both subdevice_id and id: both go into the path, and the bean itself is
     * the body.
     */
    public Flowable<HttpResultBase> updateChannel(CustomChannelBean channelBean) {
        return apiService.updateChannel(channelBean.getSubdevice_id(), channelBean.getId(), channelBean)
                .flatMap(this.<HttpResultBase>checkError())
                .compose(this.<HttpResultBase>applySchedulers());
    }

    public Flowable<HttpResultBase> deleteChannel(CustomChannelBean channelBean) {
        return apiService.deleteChannel(channelBean.getSubdevice_id(), channelBean.getId())
                .flatMap(this.<HttpResultBase>checkError())
                .compose(this.<HttpResultBase>applySchedulers());
    }

    public Flowable<List<CustomChannelBean>> getChannels(String subDeviceId) {
        return apiService.getChannels(subDeviceId)
                .flatMap(this.<HttpResultWithBody<CustomChannelBean>>checkError())
                .flatMap(this.<HttpResultWithBody<CustomChannelBean>, CustomChannelBean>applyTransArray())
                .compose(this.<List<CustomChannelBean>>applySchedulers());
    }

    /**
     * Unlike uploadChannel, this emits the full returned list of keys rather than only its first
     * element.
     */
    public Flowable<List<CustomButtonBean>> addCustomKey(CustomButtonBean beans) {
        return apiService.addCustomKey(beans.getSubdevice_id(), beans)
                .flatMap(this.<HttpResultWithBody<CustomButtonBean>>checkError())
                .flatMap(this.<HttpResultWithBody<CustomButtonBean>, CustomButtonBean>applyTransArray())
                .compose(this.<List<CustomButtonBean>>applySchedulers());
    }

    /**
     * The batch endpoint returns an object body, so it is unwrapped with applyTransObject and
     * emitted as one BatchBean.
     */
    public Flowable<BatchBean<CustomButtonBean>> batchAddCustomKey(String deviceId, BatchBean<CustomButtonBean> beans) {
        return apiService.batchPostCustomKey(deviceId, beans)
                .flatMap(this.<HttpResultWithObjectBody<BatchBean<CustomButtonBean>>>checkError())
                .flatMap(this.<HttpResultWithObjectBody<BatchBean<CustomButtonBean>>, BatchBean<CustomButtonBean>>applyTransObject())
                .compose(this.<BatchBean<CustomButtonBean>>applySchedulers());
    }

    public Flowable<List<CustomButtonBean>> getCustomKeys(String subDeviceId) {
        return apiService.getCustomKeys(subDeviceId)
                .flatMap(this.<HttpResultWithBody<CustomButtonBean>>checkError())
                .flatMap(this.<HttpResultWithBody<CustomButtonBean>, CustomButtonBean>applyTransArray())
                .compose(this.<List<CustomButtonBean>>applySchedulers());
    }

    /**
     * Identified by the bean's subdevice_id and id; the whole bean is sent as the body.
     */
    public Flowable<HttpResultBase> updateCustomKey(CustomButtonBean bean) {
        return apiService.updateCustomKey(bean.getSubdevice_id(), bean.getId(), bean)
                .flatMap(this.<HttpResultBase>checkError())
                .compose(this.<HttpResultBase>applySchedulers());
    }

    public Flowable<HttpResultBase> deleteCustomKey(CustomButtonBean bean) {
        return apiService.deleteCustomKey(bean.getSubdevice_id(), bean.getId())
                .flatMap(this.<HttpResultBase>checkError())
                .compose(this.<HttpResultBase>applySchedulers());
    }

    /**
     * Overwrites log.txt at the root of external storage with the given text, because FileWriter
     * opens without append. Failures are printed and swallowed, and the writer is closed in
     * finally even when the write fails.
     */
    public static void writeStringToFile(String json){
        FileWriter fileWriter = null;
        try {
            String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/log.txt";
            fileWriter = new FileWriter(dir);
            fileWriter.flush();
            fileWriter.write(json);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * 统一handle exception
     */
    <T> FlowableTransformer<T, T> applySchedulers() {
        // Errors are mapped before observeOn, so they reach the subscriber on the main thread like
        // normal items. subscribeOn affects the whole upstream wherever it sits, so the HTTP call
        // itself runs on the io scheduler.
        return new FlowableTransformer<T, T>() {
            @Override
            public Publisher<T> apply(Flowable<T> upstream) {
                return upstream.onErrorResumeNext(new Function<Throwable, Publisher<? extends T>>() {
                    @Override
                    public Publisher<? extends T> apply(Throwable throwable) throws Exception {
                        // ApiExceptions from checkError already carry the server's status code;
                        // wrapping them again would reset the code to ERROR_UNKNOWN (400).
                        if (throwable instanceof ApiException) {
                            return Flowable.error((ApiException) throwable);
                        } else {
                            // Network, parsing and runtime failures become
                            // ApiException(throwable), with code 400 and the original as cause.
                            return Flowable.error(new ApiException(throwable));
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io());
            }
        };
    }

    /**
     * 统一解析模版, check exception
     */
    <T extends HttpResultBase> Function<T, Flowable<T>> checkError() {
        // Used inside flatMap, so the exception thrown in apply becomes the stream's error and the
        // unwrapping steps never run. For example, a result with status 404 and message m becomes
        // ApiException(404, m), which then shows the retry text with " - 404".
        return new Function<T, Flowable<T>>() {
            @Override
            public Flowable<T> apply(T result) throws Exception {
                // The code checked is the one carried in the parsed result. A response whose HTTP
                // status is not 2xx never gets here, because Retrofit's adapter errors first with
                // its own exception, which applySchedulers wraps with code 400.
                if (!isSuccess(result.getStatusCode())) {
                    throw new ApiException(result.getStatusCode(), result.getMsg());
                } else {
                    return Flowable.just(result);
                }
            }
        };
    }

    /**
     * 统一解析模版, 解析具体数据(List)
     */
    <T extends HttpResultWithBody<R>, R> Function<T, Flowable<List<R>>> applyTransArray() {
        return new Function<T, Flowable<List<R>>>() {
            @Override
            public Flowable<List<R>> apply(T result) throws Exception {
                // Emits the whole body list as one item. Flowable.just rejects null, so a missing
                // body becomes a NullPointerException and then an ApiException with code 400.
                return Flowable.just(result.getBody());
            }
        };
    }

    /**
     * 统一解析模版, 解析具体数据(Object)
     */
    <T extends HttpResultWithObjectBody<R>, R> Function<T, Flowable<R>> applyTransObject() {
        return new Function<T, Flowable<R>>() {
            @Override
            public Flowable<R> apply(T httpResult) throws Exception {
                // Emits the single body object. A null body fails the same way as in
                // applyTransArray, ending as an ApiException with code 400.
                return Flowable.just(httpResult.getBody());
            }
        };
    }

    /**
     * Only 200, 201 and 204 count as success; any other value, including other 2xx codes such as
     * 202, fails the call.
     */
    private boolean isSuccess(int code) {
        return code == 200 || code == 201 || code == 204;
    }

}
