/*
 * Collects shared constants: key strings for the logged-in user's fields, login sources and state,
 * switches for vibration and sound hints, a broadcast permission name, and two parallel arrays for
 * a three-option panel. As interface fields they are implicitly public, static and final, so
 * implementing classes can use them unqualified.
 */
package com.norvevik.customer.config;

import com.norvevik.customer.R;

/**
 * File: MyConstants.java
 * Description: 常量类
 */
public interface MyConstants {
               String TOKEN = "token";// token标识  保持此次登录所有操作的一致
               String USERID = "userid";//用户id  保持此次登录所有操作的一致
               String NICKNAME = "nickname";//昵称	用户昵称，用于页面显示的名称
               String CNAME = "cname";//客服code  客服编号，系统唯一,作为客服的唯一标识
               String USERNAME = "username";//用户名	唯一
               String HEADPORTRAITURL = "headportraiturl";//头像=>添加前缀host ： 头像缩略图(60*60)的路径；
               String LASTLOGINTIME = "lastlogintime";
               String THISLOGINTIME = "thislogintime";
              String LOGINSOURCE = "loginSource";//登录来源	默认：0；0：PC；1：手机；2：Pad;3：其他；
               String LASTLOGINSOURCE = "lastLoginSource";//上次登录来源	默认：0；0：PC；1：手机；2：Pad;3：其他；
               String ISTRANSFER = "istransfer";//是否可转接 默认有转接
               String EXPRESSION = "expression";
               String VOLUNTARILY="voluntarily";
               String STATE = "state";//状态 0：在线；1：离线；-1：离开；-2：忙碌；-3：离开工作台；
               String COMPANYCODE = "companyCode";//公司名称
               String CIP = "cip";//用户上次登录的IP
               String SPFILENAME = "spfilename";
               String VIBRATEGOALHINT = "vibrategoalhint";//震动提示开关
               String VOICEREDHINT = "voiceredhint";//声音提示开关
               String ISHOMR="isHome";

               String CHECKVERSION = "checkversion";//version update

               String REMEMBER="remember";
               String LOGOUT = "logout";
               String STOPSESSIONID = "stopsessionid";
               String BROADCASTPERMISSION = "com.norvevik.customer.permission.BROADCAST";//接收推送广播的权限, 只有本应用(同一签名)才能发来

               /**
                * The label at index i names the drawable at index i of IMAGMORE, so both arrays
                * must keep the same length and order.
                */
               String[] IDEAMORE = new String[]{"图片","阻止","转接"};
               int[] IMAGMORE = new int[]{R.drawable.img_normal,R.drawable.prevent_normal,R.drawable.transfer_normal};

}
