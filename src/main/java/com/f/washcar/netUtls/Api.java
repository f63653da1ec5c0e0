/*
 * Holds the network constants shared by the HTTP layer: the success code, the base URL, a socket
 * host and port, and the relative endpoint paths. BASE_URL is read once, when the class loads,
 * from the system property washcar.baseUrl, and falls back to a built-in default when that
 * property is unset. The endpoint strings are passed as the url argument of the ApiServics calls.
 * Retrofit resolves each one against BASE_URL, so they must stay relative and carry no leading
 * slash.
 */
package com.f.washcar.netUtls;

public class Api {
    /**
     * 成功
     */
    public static final int SUCCESS = 0;
    /*baseUrl*/
    public static final String BASE_URL = System.getProperty("washcar.baseUrl", "https:www.carwash-service.example:82/api/");
    /**
     * This host and the port below are a plain address pair, separate from BASE_URL, and the HTTP
     * calls in this package do not read them.
     */
    public static final String SOCKET_SERVER="www.carwash-service.example";//服务器地址
    public static final int SOCKET_PORT=8888;//服务器端口号

    /**
     * The endpoint fields are static but not final, so any code can reassign them at runtime and
     * change where later requests go.
     */
    public static String SmsCode ="app/login/sms/SmsCode";//发送短信
    public static String loginByCode ="app/login/loginByCode";//短信登录
    public static String loginByPassword ="app/login/loginByPassword";//账号密码登录
    public static String queryAdvertisingImg ="app/queryAdvertisingImg";//获取广告
    public static String resetPassword ="app/login/resetPassword";//重置密码
    /**
     * Paths without the app/ prefix resolve directly under the base path. For example,
     * queryTotalEarnings becomes BASE_URL followed by queryTotalEarnings.
     */
    public static String queryTotalEarnings ="queryTotalEarnings";//总收益
    public static String queryWorkerInfoById ="app/workerInfo/queryWorkerInfoById";//工人详情
    public static String updatePosition ="app/workerInfo/updatePosition";//定位更新
    public static String updateWorkerOnline ="app/workerInfo/updateWorkerOnline";//在线状态更新
    public static String judgeWorkerIsline ="app/workerInfo/judgeWorkerIsline";//判断工人在线状态
    public static String queryOrderByWorkerId ="queryOrderByWorkerId";//待工人接单的订单列表
    public static String judgeWorkerInServiceArea ="judgeWorkerInServiceArea";//判断工人是否在服务区域内
    public static String queryOrderByType ="queryOrderByType";//查询订单列表
    public static String calculateWashCarAmount ="calculateWashCarAmount";//计算洗车工单基础金额
    public static String queryEarningsByTime ="queryEarningsByTime";//根据日期查询收益
    public static String queryHalfDayInfo ="queryHalfDayInfo";//获取半月收益
    public static String queryEarningsDetailByTime ="queryEarningsDetailByTime";//半月账单详情
    public static String queryEarningsByType ="queryEarningsByType";//提现记录
    public static String updateHeadImg ="app/workerInfo/updateHeadImg";//保存个人信息
    /**
     * HttpManager.upload sends a file here as a multipart part named file.
     */
    public static String upload="app/upload";//上传图片
    public static String queryEquipmentTime ="queryEquipmentTime";//获取设备使用时间
    public static String updateEquipmentStartIme ="updateEquipmentStartIme";//设备开始使用
    public static String queryEvaluationByWorkId="queryEvaluationByWorkId";//查看我的评价app
    public static String queryFreeWashCarConfig="app/queryFreeWashCarConfig";//查询免费洗车配置
    public static String queryFreeWashCarLog="app/queryFreeWashCarLog";//查询免费洗车日志
    public static String cancellation="app/workerInfo/cancellation";//注销账号
    public static String getVersionManagerByType="getVersionManagerByType";//检查版本
    public static String reportException="reportException";//异常上传
    public static String buyFreeWashCarNums="app/buyFreeWashCarNums";//购买免费洗车
    public static String judgeIsActive="app/judgeIsActive";//检验账号状态
    public static String saveFreeWashCarLog="app/saveFreeWashCarLog";//保存免费洗车日志
    public static String updateEndTime="app/updateEndTime";//更新免费洗车使用时间
    public static String upCarStatusImg="upCarStatusImg";//上传车状图
    public static String queryOptionsByType="queryOptionsByType";//选项参数
    public static String createWashCarOrder="createWashCarOrder";//添加工单
    public static String orderEvaluation="orderEvaluation";//完成签字评估
    public static String queryOrderDetailById="queryOrderDetailById";//获取订单详情
    public static String queryWashCarOrderEventTimeById="queryWashCarOrderEventTimeById";//时间线
    /**
     * Note the capital C. Paths are case-sensitive on most servers, so this value must match the
     * server route exactly.
     */
    public static String CancelOrderById="CancelOrderById";//取消订单
    /**
     * This is a separate path from CancelOrderById even though both carry the same comment.
     */
    public static String beforeCancelOrderById="beforeCancelOrderById";//取消订单
    public static String queryShowAndAgreement="queryShowAndAgreement";//提现协议规则
    /**
     * These news/ paths add one more segment under BASE_URL. For example, news/deleteMyNews
     * resolves to BASE_URL followed by news/deleteMyNews.
     */
    public static String queryMyNewsByWorkerId="news/queryMyNewsByWorkerId";
    public static String queryLatestNewsByWorkerId="news/queryLatestNewsByWorkerId";
    public static String deleteMyNews="news/deleteMyNews";//清空消息
    public static String queryBell="queryBell";//消息提醒
}
