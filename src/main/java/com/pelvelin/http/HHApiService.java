/*
 * Declares the server's REST endpoints as a Retrofit interface, and HHApiClient creates the
 * implementation and adds status checks, unwrapping and threading. Each method returns a Flowable
 * of one of three response shapes. HttpResultBase is for status-only replies, HttpResultWithBody
 * for list bodies and HttpResultWithObjectBody for single-object bodies. The shape decides whether
 * the client unwraps with applyTransArray, applyTransObject or not at all. Paths are relative to
 * the base URL set in the client.
 */
package com.pelvelin.http;

import com.pelvelin.http.bean.AcStateBean;
import com.pelvelin.http.bean.BatchBean;
import com.pelvelin.http.bean.CustomButtonBean;
import com.pelvelin.http.bean.CustomChannelBean;
import com.pelvelin.http.bean.IotDeviceBean;
import com.pelvelin.http.bean.IrDataBean;
import com.pelvelin.http.bean.IrDeviceBean;
import com.pelvelin.http.result.HttpResultBase;
import com.pelvelin.http.result.HttpResultWithBody;
import com.pelvelin.http.result.HttpResultWithObjectBody;

import io.reactivex.Flowable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

interface HHApiService {

    /**
     * 添加物联网设备
     */
    @POST("devices/register")
    Flowable<HttpResultWithObjectBody<IotDeviceBean>> registerIotDevice(@Body IotDeviceBean bean);

    /**
     * 用户添加红外设备
     */
    @POST("devices/{device_id}/subdevices")
    Flowable<HttpResultWithBody<IrDeviceBean>> registerIrDevice(@Path("device_id") String deviceId, @Body IrDeviceBean bean);

    /**
     * 修改物联网设备
     */
    @PUT("devices/{device_id}")
    Flowable<HttpResultBase> updateIotDevice(@Path("device_id") String deviceId, @Body IotDeviceBean bean);

    /**
     * 修改红外设备
     */
    @PUT("subdevices/{subdeivce_id}")
    Flowable<HttpResultBase> updateIrDevice(@Path("subdeivce_id") String subdevice_id, @Body IrDeviceBean bean);

    /**
     * 用户添加新通道数据
     */
    @POST("subdevices/{subdeivce_id}/channels")
    Flowable<HttpResultWithBody<CustomChannelBean>> uploadChannel(@Path("subdeivce_id") String deviceId, @Body CustomChannelBean channelBean);

    /**
     * 修改某个通道的数据
     */
    @PUT("subdevices/{subdevice_id}/channels/{channel_id}")
    Flowable<HttpResultBase> updateChannel(@Path("subdevice_id") String deviceId, @Path("channel_id") String channel_id, @Body CustomChannelBean channelBean);

    /**
     * 删除某个通道的数据
     */
    @DELETE("subdevices/{subdevice_id}/channels/{channel_id}")
    Flowable<HttpResultBase> deleteChannel(@Path("subdevice_id") String deviceId, @Path("channel_id") String channel_id);

    /**
     * 获取红外设备所有通道数据
     */
    @GET("subdevices/{subdeivce_id}/channels")
    Flowable<HttpResultWithBody<CustomChannelBean>> getChannels(@Path("subdeivce_id") String deviceId);

    /**
     * 删除IOT设备
     */
    @DELETE("devices/{device_id}")
    Flowable<HttpResultBase> deleteIotDevice(@Path("device_id") String deviceId);

    /**
     * 删除红外设备
     */
    @DELETE("subdevices/{subdeivce_id}")
    Flowable<HttpResultBase> deleteIrDevice(@Path("subdeivce_id") String subdeivce_id);

    /**
     * 通过ID获取红外发码信息
     */
    @GET("irdatas/{irDataId}")
    Flowable<HttpResultWithObjectBody<IrDataBean>> getIrData(@Path("irDataId") int irDataId);

    /**
     * 用户添加新的红外发码数据
     */
    @POST("irdatas")
    Flowable<HttpResultBase> uploadIrData(@Body IrDataBean irDataBean);

    /**
     * 添加空调状态表
     */
    @POST("subdevices/{subdeivce_id}/ac_states")
    Flowable<HttpResultBase> uploadAcState(@Path("subdeivce_id") String subdeivce_id, @Body AcStateBean acStateBeans);

    /**
     * 上传物联网设备icon
     */
    @POST("devices/{device_id}/icon")
    Flowable<HttpResultBase> uploadIotDeviceIcon(@Path("device_id") String deviceId, @Body RequestBody body);

    /**
     * 上传红外设备icon
     */
    @POST("subdevices/{subdeivce_id}/icon")
    Flowable<HttpResultBase> uploadIrDeviceIcon(@Path("subdeivce_id") String deviceId, @Body RequestBody body);

    /**
     * Takes no arguments, so which devices come back is decided by the server from the
     * Authorization header the client adds to every request. It returns a list-shaped wrapper, and
     * getAllIotDevice emits that list as one item.
     */
    @GET("devices")
    Flowable<HttpResultWithBody<IotDeviceBean>> getIotDeviceList();

    /**
     * 验证设备名称是否已存在
     */
    @GET("app/verify_name")
    Flowable<HttpResultBase> verifyName(@Query("user_id") String userId, @Query("subdevice_name") String subdevice_name);

    /**
     * 按设备ID查找所有红外设备
     */
    @GET("devices/{device_id}/subdevices")
    Flowable<HttpResultWithBody<IrDeviceBean>> getAllIrDevice(@Path("device_id") String deviceId);

    /**
     * 获取空调状态
     */
    @GET("subdevices/{subdeivce_id}/ac_states")
    Flowable<HttpResultWithBody<AcStateBean>> getAcState(@Path("subdeivce_id") String subdeivce_id);

    /**
     * 用户添加自定义发码按键
     */
    @POST("subdevices/{subdeivce_id}/custom_keys")
    Flowable<HttpResultWithBody<CustomButtonBean>> addCustomKey(@Path("subdeivce_id") String subdeivce_id, @Body CustomButtonBean beans);

    /**
     * 批量添加自定义发码按键
     */
    @POST("subdevices/{subdevice_id}/custom_keys/batch")
    Flowable<HttpResultWithObjectBody<BatchBean<CustomButtonBean>>> batchPostCustomKey(@Path("subdevice_id") String subdeivce_id, @Body BatchBean<CustomButtonBean> beans);

    /**
     * 获取红外设备所有自定义按键
     */
    @GET("subdevices/{subdeivce_id}/custom_keys")
    Flowable<HttpResultWithBody<CustomButtonBean>> getCustomKeys(@Path("subdeivce_id") String subdeivce_id);

    /**
     * 编辑自定义发码按键
     */
    @PUT("subdevices/{subdevice_id}/custom_keys/{key_id}")
    Flowable<HttpResultBase> updateCustomKey(@Path("subdevice_id") String devide_id, @Path("key_id") String key_id, @Body CustomButtonBean bean);

    /**
     * 删除自定义发码按键
     */
    @DELETE("subdevices/{subdevice_id}/custom_keys/{key_id}")
    Flowable<HttpResultBase> deleteCustomKey(@Path("subdevice_id") String devide_id, @Path("key_id") String key_id);
}
