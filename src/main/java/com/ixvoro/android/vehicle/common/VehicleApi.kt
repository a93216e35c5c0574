/*
 * Builds the HTTP requests the vehicle app sends to its server. VehicleApi has one factory method
 * per endpoint. Each returns an anonymous HttpApi subclass typed by the response it expects. That
 * subclass's getRequest() sets the path with url(), attaches parameters with chained add() calls,
 * then hands off to one of HttpApi's builders: GET, form POST, multipart or the default
 * getRequest(). The factories send nothing themselves: arguments are captured and read only when
 * getRequest() runs, except in uploadFileWithWaterMark, which builds its watermark text at once.
 */
package com.ixvoro.android.vehicle.common

import com.ixvoro.android.vehicle.data.BaseResponse
import com.ixvoro.android.vehicle.data.ExecuteTaskRequest
import com.ixvoro.android.vehicle.data.arrival.ArrivalData
import com.ixvoro.android.vehicle.data.arrival.DepartureData
import com.ixvoro.android.vehicle.data.login.LoginResponse
import com.ixvoro.android.vehicle.data.login.ZoneResponse
import com.ixvoro.android.vehicle.data.main.NewMenuTree
import com.ixvoro.android.vehicle.data.main.Site
import com.ixvoro.android.vehicle.data.setting.FeedbackRequest
import com.ixvoro.android.vehicle.data.setting.FeedbackResponse
import com.ixvoro.android.vehicle.data.task.ExpType
import com.ixvoro.android.vehicle.data.task.Image
import com.ixvoro.android.vehicle.data.task.SealRelativeInfo
import com.ixvoro.android.vehicle.data.task.Task
import com.ixvoro.android.vehicle.data.task.VehicleAbnormal
import okhttp3.Request
import java.io.File

/**
 * Each factory returns a new object, and url() and add() run on that object rather than on this
 * VehicleApi instance, so one call's path and parameters never leak into another.
 */
class VehicleApi : HttpApi<Any>() {
    /**
     * 执行车辆作业
     * @param nodeUniqueCode 网点id,String
     * @param vehicleExecuteJobInfoList  执行作业的对象列表
     * @param abnormal 异常信息对象
     */
    fun executeVehicleJob(nodeUniqueCode: String, vehicleExecuteJobInfoList: List<ExecuteTaskRequest>, abnormal: VehicleAbnormal? = null): HttpApi<BaseResponse<String>> = object : HttpApi<BaseResponse<String>>() {
        // currentTime comes from System.currentTimeMillis() inside getRequest(), so it records
        // when the request is built, not when executeVehicleJob() was called.
        override fun getRequest(): Request {
            // This call and feedback, login, logout, modifyPassword and querySealRelativeInfo use
            // super.getRequest(). The other POST calls use getPostFormRequest(), or
            // getMultipartFormRequest() for a file, so the body format depends on which call is used.
            url("/dongfeng-sunxingzhe-server-vmapp/vm/app/vehicleManage/executeVehicleJob")
                    .add("vehicleExecuteJobInfoList", vehicleExecuteJobInfoList)
                    .add("nodeUniqueCode", nodeUniqueCode).add("currentTime", System.currentTimeMillis())
                    .add("reportVehicleAbnormalVo", abnormal)
            return super.getRequest()
        }
    }

    /**
     * 意见反馈
     * @param request 反馈内容
     */
    fun feedback(request: FeedbackRequest): HttpApi<BaseResponse<FeedbackResponse>> =
            object : HttpApi<BaseResponse<FeedbackResponse>>() {
                override fun getRequest(): Request {
                    // Copies seven FeedbackRequest fields one by one; a field added to
                    // FeedbackRequest is not sent unless it is also added here.
                    url("/vm/app/feedback").add("score", request.score).add("component", request.component)
                            .add("detail", request.detail).add("submitTime", request.submitTime)
                            .add("userId", request.userId).add("page", request.page).add("app", request.app)
                    return super.getRequest()
                }
            }

    /**
     * 更据纬度、经度获取当前所在网点
     * @param latitude 纬度
     * @param longitude 经度
     */
    fun getCurrentLocation(latitude: Double, longitude: Double): HttpApi<BaseResponse<Site>> =
            object : HttpApi<BaseResponse<Site>>() {
                override fun getRequest(): Request {
                    // The coordinates are written into the query string through Double's string
                    // form, so 31.5 and 121.25 give ?latitude=31.5&longitude=121.25, and no form
                    // fields are added.
                    url("/dongfeng-sunxingzhe-server-vmapp/vm/app/gpsLocation/getCurrentLocation?latitude=$latitude&longitude=$longitude")
                    return getGetRequest()
                }
            }

    /**
     * 获取app菜单树(系统权限系统)
     */
    fun getMenuTree(): HttpApi<NewMenuTree> =
            object : HttpApi<NewMenuTree>() {
                override fun getRequest(): Request {
                    // Unlike the other calls, the expected response is NewMenuTree itself rather
                    // than a BaseResponse wrapper, and the owner app code is fixed in the query
                    // string.
                    url("/permissions/security/menu_item/getAppMenuTreeByAuth?ownerAppCode=sunxingzhe")
                    return getGetRequest()
                }
            }

    /**
     * Sends the label as a single form field and expects a String payload inside BaseResponse.
     */
    fun getPlateByLabel(label: String): HttpApi<BaseResponse<String>> =
            object : HttpApi<BaseResponse<String>>() {
                override fun getRequest(): Request {
                    url("/dongfeng-sunxingzhe-server-vmapp/vm/app/correct/getPlateByLabel")
                            .add("label", label)
                    return getPostFormRequest()
                }
            }

    /**
     * 更据车牌号码查询出车作业详情
     * @param uniqueCode 网点id
     * @param plateNo 车牌号
     */
    fun getScheduleJobByPlateNo(uniqueCode: String, plateNo: String): HttpApi<BaseResponse<Task>> =
            object : HttpApi<BaseResponse<Task>>() {
                override fun getRequest(): Request {
                    url("/dongfeng-sunxingzhe-server-vmapp/vm/app/vehicleManage/getScheduleJobByPlateNo")
                            .add("nodeUniqueCode", uniqueCode).add("plateNo", plateNo)
                    // super.getPostFormRequest() reaches the same HttpApi builder as the
                    // unqualified getPostFormRequest() calls elsewhere, because the anonymous
                    // class overrides only getRequest().
                    return super.getPostFormRequest()
                }
            }

    /**
     * 用凭证ticket获取登录信息
     * @param ticket 凭证
     */
    fun getToken(ticket: String): HttpApi<BaseResponse<LoginResponse>> =
            object : HttpApi<BaseResponse<LoginResponse>>() {
                override fun getRequest(): Request {
                    // The ticket is interpolated into the query string exactly as given, and no
                    // form fields are added.
                    url("/link/authMobile?ticket=$ticket")
                    return getGetRequest()
                }
            }

    /**
     * 查询当前网点的到港作业
     * @param uniqueCode  	网点id,String
     */
    fun getVehicleInQueryJobList(uniqueCode: String): HttpApi<BaseResponse<ArrivalData>> =
            object : HttpApi<BaseResponse<ArrivalData>>() {
                override fun getRequest(): Request {
                    url("/dongfeng-sunxingzhe-server-vmapp/vm/app/vehicleInOut/getVehicleInQueryJobList")
                            .add("nodeUniqueCode", uniqueCode)
                    // Same single-field form POST as getVehicleOutQueryJobList. The two differ
                    // only in path and in the ArrivalData response type.
                    return getPostFormRequest()
                }
            }

    /**
     *  更据状态、网点、出车作业类型查询任务
     *  @param vehicleJobStatus 作业状态
     *  @param nodeUniqueCode  网点id,String
     *  @param inOutType  出车/到港类型.--String
     */
    fun getVehicleJobInfoListByVehicleJobSo(vehicleJobStatus: String, nodeUniqueCode: String, inOutType: String): HttpApi<BaseResponse<Task>> =
            object : HttpApi<BaseResponse<Task>>() {
                // Parses into the same BaseResponse<Task> shape as getScheduleJobByPlateNo and
                // querySealDetailJob. All three filters are required strings, with no defaults
                // here.
                override fun getRequest(): Request {
                    url("/dongfeng-sunxingzhe-server-vmapp/vm/app/vehicleManage/getVehicleJobInfoListByVehicleJobSo")
                            .add("vehicleJobStatus", vehicleJobStatus).add("nodeUniqueCode", nodeUniqueCode)
                            .add("inOutType", inOutType)
                    return getPostFormRequest()
                }
            }

    /**
     * 查询当前网点的出港作业
     * @param uniqueCode  	网点id,String
     */
    fun getVehicleOutQueryJobList(uniqueCode: String): HttpApi<BaseResponse<DepartureData>> =
            object : HttpApi<BaseResponse<DepartureData>>() {
                override fun getRequest(): Request {
                    url("/dongfeng-sunxingzhe-server-vmapp/vm/app/vehicleInOut/getVehicleOutQueryJobList")
                            .add("nodeUniqueCode", uniqueCode)
                    return getPostFormRequest()
                }
            }

    /**
     * 封签异常类型查询
     */
    fun getVehicleSealExpTypeList(): HttpApi<BaseResponse<ExpType>> =
            object : HttpApi<BaseResponse<ExpType>>() {
                override fun getRequest(): Request {
                    // GET with no parameters. The server is left to decide which exception types
                    // to return.
                    url("/dongfeng-sunxingzhe-server-vmapp/vm/app/vehicleManage/getVehicleSealExpTypeList")
                    return getGetRequest()
                }
            }

    /**
     * 获取网点范围
     */
    fun getZone(): HttpApi<BaseResponse<ZoneResponse>> =
            object : HttpApi<BaseResponse<ZoneResponse>>() {
                override fun getRequest(): Request {
                    // GET with no parameters and a path outside the vmapp prefix, like the other
                    // authc and user calls.
                    url("/vm/app/user/getZone")
                    return getGetRequest()
                }
            }

    /**
     * 登录/重新登录
     * @param loginName 登录账号
     * @param password 密码
     */
    fun login(loginName: String, password: String): HttpApi<BaseResponse<LoginResponse>> =
            object : HttpApi<BaseResponse<LoginResponse>>() {
                override fun getRequest(): Request {
                    // These side effects run each time getRequest() is called, not when login() is
                    // called. App data is cleared and a new client from newOkHttpBuilder() is
                    // installed before the login request is built.
                    AppManager.get().clearData()
                    setHttpClient(newOkHttpBuilder().build())
                    // Encryption happens after clearData(), and only the encrypted form of the
                    // password is added to the request.
                    val encryptedPassword = appManager().encryptByPublicKey(password)
                    url("/vm/app/authc/login").add("loginName", loginName).add("password", encryptedPassword)
                    return super.getRequest()
                }
            }

    /**
     * 登出
     */
    fun logout(): HttpApi<BaseResponse<String>> =
            object : HttpApi<BaseResponse<String>>() {
                override fun getRequest(): Request {
                    // Logout adds no parameters and uses the default builder, like login.
                    url("/vm/app/authc/logout")
                    return super.getRequest()
                }
            }

    /**
     * 修改密码
     */
    fun modifyPassword(password: String, newPassword: String): HttpApi<BaseResponse<String>> =
            object : HttpApi<BaseResponse<String>>() {
                override fun getRequest(): Request {
                    // userData!! throws a NullPointerException if no user data is held when the
                    // request is built, so this call needs a logged-in user. Both the old and the
                    // new password are encrypted the same way as at login.
                    url("/vm/app/authc/updatePassword")
                            .add("loginName", appManager().userData!!.userName)
                            .add("newPassword", appManager().encryptByPublicKey(newPassword))
                            .add("password", appManager().encryptByPublicKey(password))
                    return super.getRequest()
                }
            }

    /**
     * 通知司机
     * @param jobCode 作业编号
     */
    fun notifyDriver(jobCode: String): HttpApi<BaseResponse<ArrivalData>> =
            object : HttpApi<BaseResponse<ArrivalData>>() {
                override fun getRequest(): Request {
                    url("/dongfeng-sunxingzhe-server-vmapp/vm/app/vehicleInOut/notifyDriver")
                            .add("jobCode", jobCode)
                    // A single jobCode form field. The response is parsed as ArrivalData, the same
                    // type as the inbound job list.
                    return getPostFormRequest()
                }
            }

    /**
     * 更据电子锁编码及网点查询作业明细
     * @param nodeCode 作业点.--String
     * @param seal 电子锁编号.--String
     */
    fun querySealDetailJob(nodeCode: String, seal: String): HttpApi<BaseResponse<Task>> =
            object : HttpApi<BaseResponse<Task>>() {
                override fun getRequest(): Request {
                    url("/dongfeng-sunxingzhe-server-vmapp/vm/app/vehicleManage/querySealDetailJob")
                            .add("nodeCode", nodeCode).add("seal", seal)
                    return getPostFormRequest()
                }
            }

    /**
     * 查询电子锁相关信息
     * @param jobCode 作业号.--String
     * @param sealCode  电子锁编号.--String
     * @param curNodeCode 当前网点编号.--String
     */
    fun querySealRelativeInfo(jobCode: String, sealCode: String, curNodeCode: String): HttpApi<BaseResponse<SealRelativeInfo>> =
            object : HttpApi<BaseResponse<SealRelativeInfo>>() {
                override fun getRequest(): Request {
                    // Sends all three identifiers together through the default builder. None of
                    // them is optional here.
                    url("/dongfeng-sunxingzhe-server-vmapp/vm/app/vehicleManage/querySealRelativeInfo")
                            .add("jobCode", jobCode)
                            .add("sealCode", sealCode)
                            .add("curNodeCode", curNodeCode)
                    return super.getRequest()
                }
            }

    /**
     * 查询错发率
     * @param scanCode 当前单号
     */
    fun queryWrongSendPercent(scanCode: String?): HttpApi<BaseResponse<String>> =
            object : HttpApi<BaseResponse<String>>() {
                override fun getRequest(): Request {
                    url("/dongfeng-sunxingzhe-server-vmapp/vm/app/vehicleInOut/getWrongSendPercent")
                            .add("scanCode", scanCode)
                    return getPostFormRequest()
                }
            }

    /**
     * 上传图片
     * @param path 文件路径
     */
    fun uploadFile(path: String): HttpApi<BaseResponse<Image>> =
            object : HttpApi<BaseResponse<Image>>() {
                override fun getRequest(): Request {
                    url("/dongfeng-sunxingzhe-server-vmapp/vm/app/vehicleManage/upload")
                            .add("file", File(path))
                    return getMultipartFormRequest()
                }
            }

    /**
     * 上传带水印的图片
     * @param path 文件路径
     * @param location 位置信息
     */
    fun uploadFileWithWaterMark(path: String, location: String, task: Task, isException: Boolean = false, type: ExpType? = null): HttpApi<BaseResponse<Image>> {
        // Only inOut == 1 is labelled 出发; every other value, including 0, gets 到达. For example,
        // plate A1, site name S and location L on an outbound task give A1-S-出发封签-L.
        val text = if (task.inOut == 1) "出发" else "到达"
        // 水印内容：车牌-网点-出发/到达封签-位置，异常时再附加异常类型
        var fillText = task.licensePlate + "-" + appManager().currentSite!!.name + "-" + text + "封签-" + location

        // type is ignored unless isException is true. When it is true but type is null, the empty
        // string is appended after the extra hyphen, so the text ends in L-.
        if (isException) {
            fillText = (task.licensePlate + "-" + appManager().currentSite!!.name + "-" + text + "封签-" + location
                    + "-" + (type?.expValue ?: ""))
        }
        // fillText is computed when uploadFileWithWaterMark() is called, and currentSite!! throws
        // at that point if no site is set. The returned object only captures the finished string.
        return object : HttpApi<BaseResponse<Image>>() {
            override fun getRequest(): Request {
                // The same upload path prefix as uploadFile, with the watermark text sent as an
                // extra multipart field alongside the file.
                url("/dongfeng-sunxingzhe-server-vmapp/vm/app/vehicleManage/uploadFileWithWaterMark")
                        .add("file", File(path))
                        .add("waterMarkContent", fillText)
                return super.getMultipartFormRequest()
            }
        }
    }
}
