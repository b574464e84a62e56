/*
 * Holds the push server address and the backend endpoint paths. HOST and PORT come from JVM system
 * properties when the interface is first initialized, with built-in defaults when those are not
 * set. Each URL_ constant joins SERVER_URL with one of the relative .do paths declared further
 * down.
 */
package com.norvevik.customer.config;

/**
 * File: URLConstants.java
 * Description:路径常量类
 */
public interface URLConstants {
               //IP: the JVM properties push.host / push.port point the push socket elsewhere
               public static final String HOST = System.getProperty("push.host", "203.0.113.10");
               /**
                * Integer.getInteger also falls back to 5000 when push.port is set but is not a
                * valid integer.
                */
               public static final int PORT = Integer.getInteger("push.port", 5000);
               /**
                * A full URL on its own, not built from SERVER_URL.
                */
               public static final String IP_ADDRESS="https://pv.sohu.com/cityjson?ie=utf-8";

               /******登录接口*****/
               //接口服务器//
                public static final String SERVER_URL = "https://service.example/scsa/core/app.";
               /**
                * A relative path only; no URL_ constant is built from it here.
                */
               public static final String  Login="login.do";
               /**
                * Naming the path through URLConstants makes this forward reference legal, and
                * because QUERYSESSION is a constant its value is already fixed here. SERVER_URL
                * ends with a dot, so each path is appended with no separator.
                */
               public static final String URL_QUERYSESSION =SERVER_URL+URLConstants.QUERYSESSION;
               /******接待中列表*****/
               public static final String URL_ACCEPTED =SERVER_URL+URLConstants.ACCEPTED;
               /******发送消息*****/
               public static final String URL_SENDCHATD =SERVER_URL+URLConstants.SENDCHAT;
               /******心跳*****/
               public static final String URL_SENDHEARTBEAT =SERVER_URL+URLConstants.SENDHEARTBEAT;
               /******接待*****/
               public static final String URL_ACCEPTSESSION =SERVER_URL+URLConstants.ACCEPTSESSION;
               /*****关闭接待**/
               public static final String URL_ENDSESSION =SERVER_URL+URLConstants.ENDSESSION;
               /**
                * These six paths back the URL_ constants above, so renaming one changes the
                * matching full URL.
                */
               public static final String ENDSESSION="endSession.do";//关闭接待
               public static final String QUERYSESSION="querySession.do";//提取会话列表
               public static final String ACCEPTED="querySessionLists.do";//查询正在接待中列表
               public static final String SENDCHAT="sendChat.do";//发送聊天消息
               public static final String SENDHEARTBEAT="sendHeartbeat.do";//发送心跳
               public static final String ACCEPTSESSION="acceptSession.do";//接待某用户
               /**
                * From here on each path has no prebuilt full URL in this interface.
                */
               public static final String QUERYLEAVEMESSAGES="queryLeaveMessages.do";//查询留言列表
               public static final String LOGOUT="logout.do";//退出
               public static final String QUERYLEAVEMESSAGEDETAIL="queryLeaveMessageDetail.do";//查询留言内容详情
               public static final String APP_version="upgrade.do";  //查看版本更新
               public static final String HANDLELEAVEMESSAGE="handleLeaveMessage.do";//已处理留言
               public static final String UPDATEUSERSTATE="updateUserState.do";//修改用户状态
               public static final String QUERYTRANSFERABLEUSERS="queryTransferableUsers.do";//提取可转接客服列表
               public static final String SENDTRANFERCONFIRMRESULT="sendTranferConfirmResult.do";//客服回复转接请求
               public static final String INITIATETRANSFERREQUERT="initiateTransferRequert.do";//发起转接请求
               public static final String PROHIBITVISITOR="prohibitVisitor.do";//禁言
               public static final String QUERYLEAVEMESSAGEUNHANDLEAMOUNT="queryLeaveMessageUnHandleAmount.do";//请求留言未处理数量
               public static final String RESETPASSWORD="resetPassword.do";//重置密码
               public static final String QUERYPHRASES="queryPhrases.do";//查询常用语


}
